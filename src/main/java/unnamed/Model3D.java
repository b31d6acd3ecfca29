/*
 * Reads a Wavefront OBJ text stream into triangle chunks held in native-order direct float
 * buffers, and draws them through the GL10 fixed-function pipeline, optionally textured from one
 * bitmap. ObjParser.parse collects v, vt and vn vectors, turns triangular f lines into Faces, and
 * packs each object's faces into a MeshChunk. setTexture and draw must run on the thread that
 * holds the GL context, and setTexture must come first for chunks to be textured. Vector3 objects
 * are shared by reference between the vector lists and the faces that name them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;

public class Model3D {

	private MeshChunk[] meshes;
	private int[] textureIds;
	private Bitmap texture;

	/**
	 * Each call generates a new texture name and replaces textureIds. The bitmap is recycled right
	 * after upload, so the one passed to setTexture cannot be drawn or reused afterwards.
	 */
	private void loadTexture(GL10 gl) {
		textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		// Minified texels use nearest sampling; magnified ones use linear.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		texture.recycle();
	}

	public void draw(GL10 gl) {
		// Depth test and GL_TEXTURE_2D are enabled on each call and stay enabled after return;
		// only the two client arrays are turned off at the end.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		for (MeshChunk chunk : meshes) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, chunk.vertices);
			// Texturing needs both a texture from setTexture and texture coordinates in this
			// chunk; the texture coordinate array is enabled only here, where its pointer is set.
			if (chunk.texCoords != null && textureIds != null) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, chunk.texCoords);
			}

			if (chunk.normals != null) {
				gl.glNormalPointer(GL10.GL_FLOAT, 0, chunk.normals);
			}
			// Each chunk is drawn as vertexCount / 3 separate triangles, e.g. 6 vertices give 2.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, chunk.vertexCount);
		}

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void setTexture(GL10 gl, Bitmap bitmap) {
		this.texture = bitmap;
		loadTexture(gl);
	}

	static class Vector3 {
		float x;
		float y;
		float z;

		/**
		 * Only Model3D code, through parseVector, creates these.
		 */
		private Vector3() {}
	}

	static class Face {
		Vector3[] vertices;
		Vector3[] texCoords;
		Vector3[] normals;
		/**
		 * capacity is the fixed number of vertex slots, 3 for every face the parser makes; count
		 * is how many slots are filled.
		 */
		int capacity;
		int count;

		public Face(int capacity) {
			this.capacity = capacity;
			this.count = 0;
			this.vertices = new Vector3[capacity];
			this.texCoords = new Vector3[capacity];
			this.normals = new Vector3[capacity];
		}

		public void writeTo(FloatBuffer vertices, FloatBuffer texels, FloatBuffer normals) {
			// The loop runs to capacity, not count, so every slot must be filled before writing;
			// the parser always adds exactly three.
			for(int i = 0; i < capacity; i++) {
				vertices.put(this.vertices[i].x);
				vertices.put(this.vertices[i].y);
				vertices.put(this.vertices[i].z);

				// Texture coordinates are written as two floats and normals as three; a vertex
				// with no texture or normal index adds nothing to that buffer.
				if (texels != null && this.texCoords[i] != null) {
					texels.put(this.texCoords[i].x);
					texels.put(this.texCoords[i].y);
				}

				if (normals != null && this.normals[i] != null) {
					normals.put(this.normals[i].x);
					normals.put(this.normals[i].y);
					normals.put(this.normals[i].z);
				}
			}
		}

		public boolean add(Vector3 vert, Vector3 texCoord, Vector3 norm) {
			// A fourth add on a 3-slot face returns false and changes nothing.
			if (count < capacity) {
				this.vertices[count] = vert;
				this.texCoords[count] = texCoord;
				this.normals[count] = norm;
				count++;
				return true;
			}

			return false;
		}
	}

	static class MeshChunk {
		public FloatBuffer vertices;
		public FloatBuffer texCoords;
		public FloatBuffer normals;
		public int vertexCount;

		private MeshChunk() {}

		public void build(List<Face> faces, boolean hasTexCoords, boolean hasNormals) {
			// Each face has three vertices: 2 faces give 6 vertices, and each 3-float buffer then
			// takes 4 × 3 × 6 = 72 bytes.
			this.vertexCount = faces.size() * 3;

			ByteBuffer vbb = ByteBuffer.allocateDirect(4*3*vertexCount);
			// GL reads the buffer memory directly, so it must be in the device's native byte
			// order.
			vbb.order(ByteOrder.nativeOrder());
			vertices = vbb.asFloatBuffer();

			if (hasTexCoords) {
				ByteBuffer tbb = ByteBuffer.allocateDirect(4*3*vertexCount);
				tbb.order(ByteOrder.nativeOrder());
				texCoords = tbb.asFloatBuffer();
			}

			if (hasNormals) {
				ByteBuffer nbb = ByteBuffer.allocateDirect(4*3*vertexCount);
				nbb.order(ByteOrder.nativeOrder());
				normals = nbb.asFloatBuffer();
			}

			for (int i = 0, size = faces.size(); i < size; i++) {
				Face face = faces.get(i);
				face.writeTo(vertices, texCoords, normals);
			}

			// Writing advances each buffer's position; rewinding sets it back to 0 so GL reads
			// from the first vertex.
			vertices.rewind();
			if (texCoords != null) texCoords.rewind();
			if (normals != null) normals.rewind();
		}
	}

	public static class ObjParser {
		private static String OBJECT_TOKEN = "o";
		private static String VERTEX_TOKEN = "v";
		private static String TEXCOORD_TOKEN = "vt";
		private static String NORMAL_TOKEN = "vn";
		private static String FACE_TOKEN = "f";

		/**
		 * Missing components stay 0, e.g. "vt 0.5 0.25" gives z = 0; a non-numeric component
		 * throws NumberFormatException.
		 */
		private static Vector3 parseVector(StringTokenizer tokenizer) {
			Vector3 vect = new Vector3();

			if (tokenizer.hasMoreTokens()) {
				vect.x = Float.parseFloat(tokenizer.nextToken());
				if (tokenizer.hasMoreTokens()) {
					vect.y = Float.parseFloat(tokenizer.nextToken());
					if (tokenizer.hasMoreTokens()) {
						vect.z = Float.parseFloat(tokenizer.nextToken());
					}
				}
			}

			return vect;
		}

		/**
		 * Builds one chunk per "o" line after the first, plus one at the end for the faces read
		 * since, so a file with no "o" line gives one chunk.
		 */
		public static Model3D parse(InputStream input) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			Model3D model3D = new Model3D();

			List<Vector3> vertices = new ArrayList<Vector3>();
			List<Vector3> texCoords = new ArrayList<Vector3>();
			List<Vector3> normals = new ArrayList<Vector3>();
			List<Face> faces = new ArrayList<Face>();
			List<MeshChunk> meshes = new ArrayList<MeshChunk>();

			boolean objectOffset = false;

			while (reader.ready()) {
				String line = reader.readLine();
				if (line == null) break;

				StringTokenizer tokenizer = new StringTokenizer(line);
				// An empty or whitespace-only line is skipped.
				if (!tokenizer.hasMoreTokens()) continue;
				String token = tokenizer.nextToken();

				if (token.equals(OBJECT_TOKEN)) {
					// The first "o" only sets the flag. faces is cleared after each chunk, so each
					// chunk holds the faces of one object.
					if (objectOffset) {
						MeshChunk chunk = new MeshChunk();
						// Whether texture and normal buffers are built depends on any vt or vn
						// line read so far in the whole file, not only in this object.
						boolean hasTexCoords = texCoords.size() > 0;
						boolean hasNormals = normals.size() > 0;
						chunk.build(faces, hasTexCoords, hasNormals);
						meshes.add(chunk);
						faces.clear();
					} else {
						objectOffset = true;
					}

				} else if (token.equals(VERTEX_TOKEN)) {
					Vector3 vertex = parseVector(tokenizer);
					vertices.add(vertex);
				} else if (token.equals(NORMAL_TOKEN)) {
					Vector3 normal = parseVector(tokenizer);
					normals.add(normal);
				} else if (token.equals(TEXCOORD_TOKEN)) {
					Vector3 texCoord = parseVector(tokenizer);
					texCoords.add(texCoord);
				} else if (token.equals(FACE_TOKEN) && tokenizer.countTokens() == 3) { // ignore everything not a triangle
					// parse face
					Face face = new Face(3);
					while(tokenizer.hasMoreTokens()) {
						String[] faceTokens = tokenizer.nextToken().split("/");

						int vertexIndex = Integer.parseInt(faceTokens[0]);
						// -1 marks an absent texture or normal index; "1//2" has only a normal.
						int texIndex = -1;
						int normIndex = -1;

						if (faceTokens.length > 1) {
							// A plain "1" has one part and keeps both indices at -1; "1/2" sets
							// only the texture index.
							if (!faceTokens[1].isEmpty()) texIndex = Integer.parseInt(faceTokens[1]);
							if (faceTokens.length > 2) {
								normIndex = Integer.parseInt(faceTokens[2]);
							}
						}

						// Indices are 1-based positions in the lists read so far across the whole
						// file, so "f 1 2 3" uses the first three v lines; a face that names a
						// vector not yet read throws.
						Vector3 vert = vertices.get(vertexIndex - 1);
						Vector3 texCoord = (texIndex == -1) ? null : texCoords.get(texIndex - 1);
						Vector3 norm = (normIndex == -1) ? null : normals.get(normIndex - 1);

						face.add(vert, texCoord, norm);
					}
					faces.add(face);
				}
			}

			// An empty faces list adds no chunk, so a file with no triangle faces gives a model
			// with zero chunks, and draw then draws nothing.
			if (!faces.isEmpty()) {
				MeshChunk chunk = new MeshChunk();
				boolean hasTexCoords = texCoords.size() > 0;
				boolean hasNormals = normals.size() > 0;
				chunk.build(faces, hasTexCoords, hasNormals);
				meshes.add(chunk);
			}

			model3D.meshes = new MeshChunk[meshes.size()];
			meshes.toArray(model3D.meshes);

			return model3D;
		}
	}
}
