/*
 * Holds compile-time constants and one list; nothing else runs here. ProductIds names several
 * products by more than one constant with the same value, and SUPPORTED_PRODUCTS is built from the
 * members of dvov only. Whether an id is kept in the product lists therefore depends on its value
 * in dvov, not on ProductIds.
 */
package print.io;

import java.util.Arrays;
import java.util.List;

/**
 * Folder names and product ids shared by the screens. Product ids are the staging ids of
 * {@link print.io.piopublic.ProductType}.
 */
public class Constants {

	/**
	 * Folder names under the app's external files directory.
	 */
	public static class Directories {
		/**
		 * CACHE reuses the value of PHOTOS, so cached chosen photos and the Photos folder are one
		 * folder.
		 */
		public static final String IMAGES = "Images";
		public static final String PHOTOS = "Photos";
		/** The chosen photos, downloaded once and read back by the adapters that show them. */
		public static final String CACHE = PHOTOS;
	}

	/**
	 * These static final ints are inlined where they are used, so a changed value only takes
	 * effect once the code that reads it is rebuilt.
	 */
	public static class ProductIds {
		public static final int ACRYLIC_BLOCK = 47;
		public static final int COASTERS = 67;
		public static final int DIRECT_EDITOR_PRODUCT = 74;
		public static final int DOUBLE_SIDED_PRODUCT = 94;
		public static final int FLEECE_BLANKET = 118;
		/**
		 * LOOSE_MAGNETS and MAGNETS_PRODUCT are both 63, so a test against either matches the same
		 * id.
		 */
		public static final int LOOSE_MAGNETS = 63;
		public static final int LOOSE_PHOTO_PRINTS = 37;
		public static final int LOOSE_PRINTS = 121;
		/**
		 * MAGNETGRAMS and MAGNETS share 104; PHONE_CASE and PHONE_CASES share 57, TABLET_CASE and
		 * TABLET_CASES 58, STICKERS and PLAIN_DUPLICATE_PRODUCT 49, MINIBOOKS and
		 * SECOND_PHOTO_INFO_PRODUCT 50, THROW_PILLOW and DOUBLE_SIDED_PRODUCT 94.
		 */
		public static final int MAGNETGRAMS = 104;
		public static final int MAGNETS = 104;
		public static final int MAGNETS_PRODUCT = 63;
		public static final int MINIBOOKS = 50;
		public static final int MUG = 61;
		public static final int PHONE_CASE = 57;
		public static final int PHONE_CASES = 57;
		public static final int PHOTOBOOK = 113;
		public static final int PHOTO_INFO_PRODUCT = 48;
		public static final int PLAIN_DUPLICATE_PRODUCT = 49;
		public static final int SECOND_PHOTO_INFO_PRODUCT = 50;
		public static final int SHOWER_CURTAIN = 90;
		public static final int SIX_SIDED_PRODUCT = 102;
		public static final int STICKERS = 49;
		public static final int STONE_COASTERS = 1126;
		public static final int TABLET_CASE = 58;
		public static final int TABLET_CASES = 58;
		public static final int THICK_PRINTS = 96;
		public static final int THROW_PILLOW = 94;
		public static final int WALL_CALENDARS = 1139;
		public static final int WOVEN_BLANKET = 101;
	}

	/**
	 * Values read through SUPPORTED_PRODUCTS; some equal ProductIds values, e.g. j and COASTERS
	 * are both 67. The list comes from Arrays.asList, so it is fixed in size: contains compares
	 * boxed values with equals, while add or remove throws UnsupportedOperationException.
	 */
	public static class dvov {
		public static final int A = 115;
		public static final int B = 102;
		public static final int C = 107;
		public static final int D = 124;
		public static final int E = 58;
		public static final int F = 62;
		public static final int I = 38;
		public static final int J = 121;
		public static final int K = 37;
		public static final int L = 1145;
		public static final int M = 118;
		public static final int N = 50;
		public static final int O = 1126;
		public static final int P = 57;
		public static final int Q = 42;
		public static final int R = 49;
		public static final int S = 95;
		public static final int T = 104;
		public static final int U = 94;
		public static final int V = 1139;
		public static final int W = 76;
		public static final int X = 101;
		public static final int Y = 47;
		public static final int a = 41;
		public static final int b = 1144;
		public static final int c = 1123;
		public static final int d = 1140;
		public static final int e = 68;
		public static final int f = 113;
		public static final int g = 39;
		public static final int h = 43;
		public static final int i = 1138;
		public static final int j = 67;
		public static final int k = 1134;
		public static final int l = 1136;
		public static final int m = 108;
		public static final int n = 1130;
		public static final int o = 44;
		public static final int p = 90;
		public static final int r = 74;
		public static final int s = 1148;
		public static final int u = 61;
		public static final int v = 96;
		public static final int w = 63;
		public static final int x = 1129;
		public static final int y = 48;
		public static final int z = 100;
	}

	/**
	 * Ids the product lists keep: every id the details screen can open, either through the option
	 * steps or straight in the editor.
	 */
	public static final List<Integer> SUPPORTED_PRODUCTS = Arrays.asList(dvov.A, dvov.B, dvov.C, dvov.D, dvov.E,
			dvov.F, dvov.I, dvov.J, dvov.K, dvov.L, dvov.M, dvov.N, dvov.O, dvov.P, dvov.Q, dvov.R, dvov.S, dvov.T,
			dvov.U, dvov.V, dvov.W, dvov.X, dvov.Y, dvov.a, dvov.b, dvov.c, dvov.d, dvov.e, dvov.f, dvov.g, dvov.h,
			dvov.i, dvov.j, dvov.k, dvov.l, dvov.m, dvov.n, dvov.p, dvov.r, dvov.s, dvov.u, dvov.v, dvov.w, dvov.x,
			dvov.y, dvov.z);
}
