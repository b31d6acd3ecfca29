/*
 * GLSurfaceView renderer that draws a 3D mug model, parsed from a raw OBJ resource and textured
 * with a slice of the first image path. onSurfaceCreated sets the GL state, parses the model and
 * loads the texture, and onSurfaceChanged records the view size and loads the texture again for
 * the new surface. onDrawFrame uses a pixel-unit orthographic projection centred on the view and
 * scales the model by the view width. When parsing failed, the model is null and both texture
 * loading and drawing are skipped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import print.io.R;

public class MugRenderer implements GLSurfaceView.Renderer{
	private Model3D model;
	private Context context;
	private String imagePath;
	private int viewWidth, viewHeight;
	
	public MugRenderer(Context context, List<String> images) {
		this.context = context;
		// Only the first path is used; an empty list throws here.
		imagePath = images.get(0);
	}
	
	private void loadTexture(GL10 gl) {
		if(model != null) {
			Bitmap original = BitmapFactory.decodeFile(imagePath);
			// flip
			Matrix matrix = new Matrix();
			// Flips the image vertically, because bitmap rows start at the top while OpenGL
			// texture coordinates start at the bottom.
			matrix.preScale(1.0F, -1.0F);
			Bitmap flipped = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
			original.recycle();
			// texture
			int wallSize = 3;
			// Takes the last third of the image's width as the texture: for a 900-pixel-wide
			// image, the crop starts at x = 600 and is 300 wide.
			Bitmap textureBitmap = Bitmap.createBitmap(flipped, (wallSize - 1) * (flipped.getWidth() / wallSize), 0, flipped.getWidth() / wallSize, flipped.getHeight());
			model.setTexture(gl, textureBitmap);
			// The crop is recycled right after setTexture, so the model must have copied its
			// pixels to GL by then.
			textureBitmap.recycle();
		}
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		float x = viewWidth / 2.0F;
		float y = viewHeight / 2.0F;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT
				| GL10.GL_DEPTH_BUFFER_BIT);
		gl.glViewport(0, 0, viewWidth, viewHeight);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection spans the view in pixels around its centre; a 1080x1920 view gives x from
		// -540 to 540 and y from -960 to 960.
		gl.glOrthof(-x, x, -y, y, -1, 1);
				
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	
		// Transforms are relative to a 440-pixel-wide reference; at a width of 880 the scale is 2,
		// so the model shifts 88 pixels left and 4 down.
		float scale = viewWidth / 440.0F;
		gl.glTranslatef(-4.0F * 11 * scale, -2 * scale, 0.0F);
		// A z scale of 0 flattens the model's depth, so the ortho near and far planes of -1 and 1
		// can't clip it.
		gl.glScalef(11 * 13 * scale, 10 * 14 * scale, 0.0F);
		
		gl.glRotatef(13.0F, 1.0F, 0.0F, 0.0F);
		if (model != null) {
			model.draw(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		loadTexture(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		gl.glClearColor(0, 0, 0, 0);
		
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		try {
			// On IOException the model stays null; loadTexture and onDrawFrame then skip it.
			model = Model3D.ObjParser.parse(context.getResources().openRawResource(R.raw.mug_obj));
		} catch (IOException e) {
			e.printStackTrace();
		}
		loadTexture(gl);
	}

}
