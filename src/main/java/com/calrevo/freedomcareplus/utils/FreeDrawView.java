package com.calrevo.freedomcareplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.calrevo.freedomcareplus.tasks.WriteBitmapTask;

/**
 *  The FreeDrawView class will allow the user to draw on a screen {main screen or dialog}
 *  and be able to save what has been drawn to a external file on the file system.
 */
public class FreeDrawView extends View
{
	// The bitmap that will be drawn on the screen
	private Bitmap mBitmap;
	// The canvas that will be used to save what is drawn to the bitmap
	private Canvas mCanvas;
	// The path object to create a path when the user draws on the canvas
	private Path mPath;
	// The style of the bitmap
	private Paint mBitmapPaint;
	// The style of the path drawn on the canvas
	private Paint mPaint;
	// X-coordinate position
	private float mX;
	// Y-coordinate position
	private float mY;
	// Minimum movement before drawing again (increase number to draw less frequently)
	private static final float TOUCH_TOLERANCE = 4;
	// Set to true if anything has been drawn on canvas.  This lets us know
	// if the bitmap was drawn on or not.
	private boolean mIsEmpty;

	/**
	 * Constructor - Create the free form drawing area.
	 * @param context  Activity's context
	 * @param paint	   The way you want the paint to be drawn on the canvas
	 */
	public FreeDrawView(Context context, Paint paint) 
	{
		// Only touch_move clears mIsEmpty, so a tap, or a stroke that never moves 4 px in x or y,
		// leaves the view reported as empty.
		super(context);
		mPath = new Path();
		// DITHER_FLAG applies when the offscreen bitmap is copied to the screen in onDraw.
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = paint;
		mIsEmpty = true;
	}

	/**
	 * Get the screen's width and height on change
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	    // A zero-sized layout pass allocates nothing. Each real size change creates a fresh blank
	    // bitmap, so strokes already drawn are dropped.
	    if(w>0 && h>0)
	    {
			//Create a bitmap with the width and height
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Create the canvas with the bitmap
			mCanvas = new Canvas(mBitmap);
		}
	}

	/**
	 * Draw the canvas on the screen
	 */
	@Override
 	protected void onDraw(Canvas canvas) 
	{
		//Set the background color for the view
		canvas.drawColor(0xffaaaaaa);
		//Draw the bitmap with the style of the bitmap
		canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
		//Draw the path you've drawn in the view
		canvas.drawPath( mPath, mPaint);
	}
	
	/**
	 * Clear the canvas and therefore the screen of what has been drawn by the user
	 */
	public void clear()
	{
		if (mBitmap != null)
		{
			// Clearing swaps in a new blank bitmap of the same size and a canvas for it, rather
			// than erasing the old pixels.
			mBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			invalidate();
			mIsEmpty = true;
		}
	}
	
	/**
	 * When the user presses on the screen new drawing will start from here
	 * @param x			X-coordinate of the position the user is starting the drawing at
	 * @param y			Y-coordinate of the position the user is starting the drawing at
	 */
	private void touch_start(float x, float y) 
	{
		// Start a new line-segment
		mPath.reset();
		// Move to the position
		mPath.moveTo(x, y);
		// mX/mY hold the last accepted point. They feed both the tolerance test and the curve's
		// control point.
		mX = x;
		mY = y;
	}
	
	/**
	 * When the user drags there finger on the screen new drawing will continue from the previous drawing
	 * @param x			X-coordinate 
	 * @param y			Y-coordinate
	 */
	private void touch_move(float x, float y) 
	{
		// Calculate the distance between the two coordinates
		float dx = Math.abs(x - mX);
	    float dy = Math.abs(y - mY);
	    // If the distance between the two coordinates is greater than the tolerance
	    // This is to prevent drawing on slight hand movements
	    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
	    {
	        // This adds a quadratic curve with the last point as control and the midpoint as end,
	        // which smooths the stroke. E.g. from last (10,0) to (20,8) the curve ends at (15,4).
	        mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	        mX = x;
	        mY = y;
	        mIsEmpty = false;
	    }
	}
	
	/**
	 * When the user removes their finger from the screen lift the path drawing up
	 */
	private void touch_up() 
	{
		//Draw the path on the canvas
	    mPath.lineTo(mX, mY);
	    // Commit the path to our offscreen
	    mCanvas.drawPath(mPath, mPaint);
	    // Kill this so we don't double draw
	    mPath.reset();
	}
	
	/**
	 * Event handler for the user when they touch the screen
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		//Get the x and y coordinates of where the user is touching the screen along with the event action
	    float x = event.getX();
	    float y = event.getY();

	    // Only down, move and up are handled. Cancel and extra-pointer actions fall through with
	    // no effect.
	    switch (event.getAction()) 
	    {
	    case MotionEvent.ACTION_DOWN:
	        touch_start(x, y);
	        invalidate();
	        break;
	    case MotionEvent.ACTION_MOVE:
	        touch_move(x, y);
	        invalidate();
	        break;
	    case MotionEvent.ACTION_UP:
	        touch_up();
	        invalidate();
	        break;
	    }
	    // Returning true claims the gesture, so the following move and up events are delivered
	    // here.
	    return true;
	}
	
	/**
	 * 
	 * Save what's ever on the bitmap once the user has finished drawing
	 * @param filePath			path of the saved file 
	 * @param interfaceHandler	any handler class/activity that wants to listen for 
	 * 							when the image has been written to a file
	 */
	public void storeImage(String filePath, WriteBitmapTask.WriteBitmapCompleteInterface interfaceHandler)
	{
		WriteBitmapTask task = new WriteBitmapTask();
		
		if (null != interfaceHandler)
			task.setWriteBitmapCompleteInterface(interfaceHandler);
		
		// PNG is lossless, so the quality value 100 has no effect on the output.
		task.executeWithParams(mBitmap, Bitmap.CompressFormat.PNG, filePath, 100);
	}
	
	/**
	 * Return if anything has been drawn on the canvas
	 * @return	boolean		true if nothing has been drawn; false otherwise
	 */
	public boolean isEmpty()
	{
		// This reflects only strokes made since construction or the last clear().
		return mIsEmpty;
	}
}
