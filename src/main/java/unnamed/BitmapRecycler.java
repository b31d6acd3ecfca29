/*
 * Runnable that, when run, recycles each non-null bitmap in the given list that is not already
 * recycled; a null list does nothing.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;

public class BitmapRecycler implements Runnable {
	private List<Bitmap> bitmaps;
	public BitmapRecycler(List<Bitmap> bitmaps){
		this.bitmaps=bitmaps;
	}
	@Override
	public void run() {
		if(bitmaps!=null){
			for(Bitmap b:bitmaps){
				if (b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
		}
	}
}
