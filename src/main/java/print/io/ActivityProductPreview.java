/*
 * Shows a 3D mug preview and, on order, puts the pending CartPriceUpdater.cartItem into the
 * shopping cart. onCreate sets up the GL surface and reads the cart position before showMugPreview
 * attaches a MugRenderer, and only for the mug product id. The rendererSet flag records whether a
 * renderer was attached, and onPause and onResume check it. The static CartPriceUpdater.cartItem
 * is shared with other screens and is cleared on both back and order.
 */
package print.io;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.cart.CartItem;

import unnamed.CartPriceUpdater;
import unnamed.MugRenderer;

public class ActivityProductPreview extends ActivitySideMenu
{
	private ImageView backgroundImageView;
	private GLSurfaceView glSurfaceView;
	private int cartItemPosition;
	private boolean rendererSet;

	private void showPreviewImages(List<String> images)
	{
		// The mug drawable fills the background view, and the GL surface that onCreate places on
		// top draws the renderer's output over it.
		backgroundImageView.setImageResource(R.drawable.mug);
		glSurfaceView.setRenderer(new MugRenderer(this, images));
		// This is the only place the flag is set, so for any other product the surface never gets
		// a renderer.
		rendererSet = true;
	}

	private void showMugPreview()
	{
		// A missing extra gives -1, which is never the mug id, so no preview is shown.
		int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
		ArrayList previewImages = getIntent().getStringArrayListExtra("PRODUCT_PREVIEW_IMAGES_3D");
		if (productId == Constants.ProductIds.MUG)
		{
			showPreviewImages(previewImages);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from request 49153 ends this screen too and passes
		// OK back up.
		if (requestCode == 49153 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Clearing the pending item on back means it is dropped without reaching the cart.
		CartPriceUpdater.cartItem = null;
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view)
	{
		onBackPressed();
	}

	public void onClickOrder(View view)
	{
		// A position of -1 means a new item, which is appended. Otherwise the item at that
		// position is replaced in place: with position 2, the old item is removed from 2, its
		// quantity is copied onto the pending item, and the pending item is inserted back at 2.
		if (this.cartItemPosition != -1)
		{
			CartItem item = getShoppingCart().removeItem(this.cartItemPosition);
			CartPriceUpdater.cartItem.setQuantity(item.getQuantity());
			getShoppingCart().addItem(CartPriceUpdater.cartItem, this.cartItemPosition);
			this.cartItemPosition = -1;
		}
		else
		{
			getShoppingCart().addItem(CartPriceUpdater.cartItem);
		}
		notifyCartChanged();
		CartPriceUpdater.cartItem = null;
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_product_preview);
		this.backgroundImageView = (ImageView) findViewById(R.id.imageview_background);
		this.glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview_product_preview);
		this.glSurfaceView.setZOrderOnTop(true);
		// This must come before setRenderer, which showMugPreview calls at the end of onCreate. It
		// asks for 8 bits per red, green, blue and alpha channel, a 16-bit depth buffer and no
		// stencil.
		this.glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		this.cartItemPosition = getIntent().getIntExtra("CART_ITEM_POSITION", -1);
		showMugPreview();
	}

	@Override
	protected void onPause()
	{
		// The GL surface must pause and resume with the activity to release and restore its
		// rendering thread, which it has only once a renderer is set.
		super.onPause();
		if (this.rendererSet)
		{
			this.glSurfaceView.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.rendererSet)
		{
			this.glSurfaceView.onResume();
		}
	}
}
