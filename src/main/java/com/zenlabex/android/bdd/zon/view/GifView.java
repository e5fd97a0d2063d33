/*
 * Plays an animated GIF decoded into a Movie from a file path or a raw resource. Loading sets the
 * movie, resets the start time and allocates an offscreen bitmap and canvas at the movie's own
 * size. onDraw picks the frame from elapsed uptime, renders it into that bitmap, and draws it
 * stretched to the view's bounds. It then invalidates to keep animating. Until a load succeeds,
 * onDraw only clears the canvas.
 */
package com.zenlabex.android.bdd.zon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {      
	private  Movie  movie;            //构建Movie对象，用来获取gif文件
    /**
     * Zero means playback has not started; the next draw records the current uptime here.
     */
    private  long   startTime;            //定义时间变量   
    /**
     * The canvas and bitmap are sized to the movie and reused for every frame.
     */
    private Canvas frameCanvas;
    private Bitmap frameBitmap;
	
	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}
    
    @Override
    protected  void onDraw(Canvas  canvas) {   
        
        canvas.drawColor(Color.TRANSPARENT);
        
        if(movie != null)  {
        	    // Scales are independent, so the aspect ratio is not kept: a 100x100 movie in a
        	    // 200x100 view gives 2.0 and 1.0.
        	    double ratioX = getWidth() / (double)movie.width();
        	    double ratioY = getHeight() / (double)movie.height();
        	    canvas.scale((float)ratioX, (float)ratioY);
                long  now = SystemClock.uptimeMillis();            //当前时间
                if (startTime == 0L)                //如果第一次执行
                    startTime = now;        //记录开始时间
                
                int  duration = movie.duration(); //获取动画持续时间
            // Modulo loops playback: duration 1000 and 2350 ms elapsed shows time 350. A zero
            // duration pins time 0 and avoids dividing by zero.
            int  relTime = duration > 0 ? (int)((now - startTime)  % movie.duration()) : 0;        //某一时间处的画面
                movie.setTime(relTime);    //设置要显示的帧时间
                // Clearing first stops transparent pixels of the new frame from showing the
                // previous frame.
                frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                movie.draw(frameCanvas, 0, 0);    //绘制
                canvas.drawBitmap(frameBitmap, 0, 0, null);    
                // Schedules the next draw, so animation runs continuously while a movie is set.
                invalidate();
                
        }
    }

	/**
	 * Size comes from the default View measurement, not from the movie.
	 */
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);      
	    return ;   
	} 
	
	public void setImagePath(String imagePath) {
		InputStream is;
		try {
			File imageFile = new File(imagePath);
			is = new BufferedInputStream(new FileInputStream(imageFile));
			// Marking the whole file length lets the decoder reset to the start while reading.
			is.mark((int)imageFile.length());
	        movie = Movie.decodeStream(is);
	        is.close();
	        // On a failed decode the movie stays null, so onDraw draws nothing.
	        if (movie == null) return;
	        startTime = 0;
            frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_4444);
            frameCanvas = new Canvas(frameBitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads from a raw resource and resets playback and the frame buffer in the same way as
	 * setImagePath.
	 */
	public void setResourceId(int resId){
        InputStream is=getContext().getResources().openRawResource(resId);        
        movie=Movie.decodeStream(is);            //获取资源
        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        startTime = 0;
        frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_4444);
        frameCanvas = new Canvas(frameBitmap);
    }
}
