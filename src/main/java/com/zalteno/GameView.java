/*
 * Renders an animated sprite over a textured map quad with OpenGL ES 2.0, and moves the sprite's
 * frames forward on a background thread. The GL thread calls onSurfaceCreated, which builds the
 * buffers and shader programs, loads texture slot 0 and starts the animation thread. It then calls
 * onSurfaceChanged, which sets the projection and the map scale, and then onDrawFrame for each
 * frame. startLoading queues a TextureLoader, which fills one texture slot per drawn frame while a
 * progress bar shrinks. The animation thread and the renderer share frameIndex and textureOffset
 * under audioLock, and they take turns through frameBusy on frameLock, so the thread waits for a
 * draw between its steps.
 */
package com.zalteno;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.zalteno.util.RectD;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import geo.GeoMath;
import app.render2.ColorProgram;
import app.render2.LineProgram;
import gfx.shape.TexQuadBuffer;
import gfx.shape.RectBuffer;
import textures.TextureHelper;

/**
 * Game View
 *
 */
public class GameView implements GLSurfaceView.Renderer
{
    /**
     * Each entry is a frame number: frame/4 picks the texture slot and frame%4 picks the quarter
     * of that texture. The largest entry, 168, maps to slot 42, the last of the 43 slots in
     * textureIds. The array has 180 entries, and the animation thread walks it by position.
     */
    public static final int[] frameOrder=new int[]{	//Time order of frames
    	0,1,2,3,4,5,6,7,8,9,10,
    	11,12,13,14,15,16,17,18,19,20,
    	21,22,23,24,25,26,27,28,29,30,
    	31,32,33,34,35,36,37,38,39,40,
    	41,42,43,44,45,46,47,48,49,50,
    	51,52,53,54,55,56,57,58,59,60,
    	61,62,63,64,65,66,67,68,69,70,
    	108,71,72,73,74,
    	113,114,115,116,117,118,
    	75,76,77,78,79,80,81,82,83,84,
    	85,86,87,88,89,90,91,92,93,94,
    	95,96,97,98,99,100,101,102,103,104,
    	105,106,107,70,108,
    	109,110,111,112,113,
    	114,115,116,117,118,
    	75,76,77,119,120,
    	121,122,123,124,125,
    	126,127,128,129,130,
    	131,132,133,134,135,
    	136,137,138,139,140,
    	141,142,143,144,145,
    	146,147,148,149,150,
    	151,152,153,154,155,
    	156,157,158,159,160,
    	161,162,163,164,165,
    	166,167,168};
    
	public Context context;
	public LoadListener listener;//Load listener

	/**
	 * Set by onSurfaceChanged. minDimension is the shorter side in pixels, and updateMapScale uses
	 * it to size viewExtent.
	 */
	public int viewWidth, viewHeight;
	public int minDimension; //Min value for width and height
	public Handler handler=new Handler();
	/**
	 * Not final, because onSurfaceChanged replaces it with a new array that includes the screen
	 * offset.
	 */
	public float[] projectionMatrix=new float[16];
	public final float[] mapMatrix=new float[16];
	public final float[] viewMatrix=new float[16];
	public final float[] viewProjMatrix=new float[16];
	public final float[] mvpMatrix=new float[16];
	
	public TextureLoader textureLoader;
	/**
	 * Both are recomputed by updateMapScale. zoomScale ends as mapScale/zoomFactor and is the
	 * value that sets viewExtent.
	 */
	public double mapScale, zoomScale; //zoomScale is mapScale divided by zoomFactor
	
	public boolean tablet, narrow;
	public float layoutFactor, density;

	public LineProgram pigRenderer;
	public ColorProgram fillRenderer;

	public TexQuadBuffer mapLayer;
	public RectBuffer overlayLayer; //Loading progress

	public GLStartView view;
	
	/**
	 * A larger value shows more of the map, because onDrawFrame scales the view by 1/viewExtent.
	 */
	public double viewExtent; //Half the smaller viewport dimension in map units
	/**
	 * Half the straight-line chord between originCoords and targetCoords, in km, as computed by
	 * updateMapScale.
	 */
	public double halfExtent;
	/**
	 * Holds a start timestamp while loading runs, and TextureLoader turns it into the load
	 * duration when loading completes.
	 */
	public long loadStartTime;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	
	public GameView(Context context, GLStartView view, LoadListener listener)
	{
		super();
		this.context=context;
		this.view=view;
		this.listener=listener;
		DisplayMetrics metrics=view.getResources().getDisplayMetrics();
		density=metrics.density;
		// The size bucket decides tablet. The aspect check that follows uses the longer side over
		// the shorter one, so the result is the same in either orientation.
		int screenSize=view.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		tablet=screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE;
		//Narrow layout for non-tablets whose aspect ratio is at most 1.5
		narrow=!tablet
				&& ((double)(metrics.heightPixels>metrics.widthPixels ? metrics.heightPixels
				: metrics.widthPixels)
				/(metrics.heightPixels>metrics.widthPixels ? metrics.widthPixels
				: metrics.heightPixels))<=1.5;
		// Example: a 960x640 phone has a ratio of exactly 1.5, so it is narrow and gets 0.55. A
		// 1920x1080 phone has a ratio of about 1.78 and gets 0.45. onDrawFrame shifts the view
		// vertically by layoutFactor-0.5.
		layoutFactor=tablet ? 0.35f : (narrow ? 0.55f : 0.45f);
        prefs=view.getContext().getSharedPreferences(
				FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
	}
	
	/**
	 * Updates the zoom scale according to location
	 */
	public void updateMapScale() 
	{
		//Route length in km from origin to target
		double mapWidth=GeoMath.distance(originCoords,targetCoords);
		// Divides the surface distance by the radius to get the arc angle in radians, then
		// converts it to degrees. Example: 16000 km on a 6371 km radius gives about 144 degrees.
		double alpha=180d*mapWidth/(Math.PI*GeoMath.EARTH_RADIUS_KM); //Subtended arc in earth in degrees
		// By the law of sines, sin(alpha)/sin((180-alpha)/2) equals 2·sin(alpha/2), so a is the
		// chord length 2R·sin(alpha/2).
		double a=Math.sin(Math.toRadians(alpha))*GeoMath.EARTH_RADIUS_KM/
				Math.sin(Math.toRadians((180-alpha)/2));
			//Distance between origin and destination
		halfExtent=(a/2d);
		
		// Example: at density 2.5 the factor 2.5/density is 1, so mapScale is simply a/10000.
		mapScale=(a/10000)*(2.5/density);
		zoomScale=mapScale;
		viewExtent=minDimension*mapScale/2;
		double mapOffset=5*mapScale/(2.5/density);
		double exa=14*mapScale/(2.5/density) * 1.556231003;
		// The quad is 4·exa wide and centred on x=0. It runs from -mapOffset up to
		// 4·exa-mapOffset. mapLayer must already exist, so onSurfaceCreated has to run before
		// this.
		mapLayer.setRect(new RectD(-exa*2, -mapOffset, exa*2, (exa*4)-mapOffset));
		zoomScale=zoomScale/zoomFactor;
		// This final viewExtent uses the zoomed scale, so it is the one onDrawFrame relies on.
		viewExtent=minDimension*zoomScale/2;
	}
	
    /**
     * Triggers loading of textures and updating progress display
     */
    public void startLoading() 
    {
    	// Uses the same monitor as onSurfaceCreated. A request that comes before the surface is
    	// ready is therefore recorded in pendingStart before onSurfaceCreated checks that flag.
    	synchronized(surfaceReady)
    	{
    		if(!surfaceReady.get())
    			{pendingStart.set(true);return;}
    	}
    	if(!texturesLoaded.get())
    	{
    		loadStartTime=SystemClock.elapsedRealtime();
	    	// 42 resources that fill slots 1 to 42. Slot 0 comes from onSurfaceCreated.
	    	int[] texture_ids = new int[] {
		        R.drawable.gl_startscreen_pig2_01, R.drawable.gl_startscreen_pig2_02, R.drawable.gl_startscreen_pig2_03, R.drawable.gl_startscreen_pig2_04,
		        R.drawable.gl_startscreen_pig2_05, R.drawable.gl_startscreen_pig2_06, R.drawable.gl_startscreen_pig2_10, R.drawable.gl_startscreen_pig2_11,
		        R.drawable.gl_startscreen_pig2_12, R.drawable.gl_startscreen_pig2_13, R.drawable.gl_startscreen_pig2_14, R.drawable.gl_startscreen_pig2_15,
		        R.drawable.gl_startscreen_pig2_16, R.drawable.gl_startscreen_pig2_20, R.drawable.gl_startscreen_pig2_21, R.drawable.gl_startscreen_pig2_22,
		        R.drawable.gl_startscreen_pig2_23, R.drawable.gl_startscreen_pig2_24, R.drawable.gl_startscreen_pig2_25, R.drawable.gl_startscreen_pig2_26,
		        R.drawable.gl_startscreen_pig2_30, R.drawable.gl_startscreen_pig2_31, R.drawable.gl_startscreen_pig2_32, R.drawable.gl_startscreen_pig2_33,
		        R.drawable.gl_startscreen_pig2_34, R.drawable.gl_startscreen_pig2_35, R.drawable.gl_startscreen_pig2_36, R.drawable.gl_startscreen_pig2_40,
		        R.drawable.gl_startscreen_pig2_41, R.drawable.gl_startscreen_pig2_42, R.drawable.gl_startscreen_pig2_43, R.drawable.gl_startscreen_pig2_44,
		        R.drawable.gl_startscreen_pig2_45, R.drawable.gl_startscreen_pig2_46, R.drawable.gl_startscreen_pig2_50, R.drawable.gl_startscreen_pig2_51,
		        R.drawable.gl_startscreen_pig2_52, R.drawable.gl_startscreen_pig2_53, R.drawable.gl_startscreen_pig2_54, R.drawable.gl_startscreen_pig2_55,
		        R.drawable.gl_startscreen_pig2_56, R.drawable.gl_startscreen_pig2_60,
	        };
	
	    	remaining.set(texture_ids.length);
	    	totalCount.set(texture_ids.length);
	    	// Reports everything as remaining before the first texture loads, so the progress bar
	    	// starts full.
	    	listener.onProgress(texture_ids.length,texture_ids.length);
	    	if(textureLoader!=null)
	    		textureLoader.cancelled.set(true);
	    	textureLoader=new TextureLoader(view.getContext(),texture_ids,textureIds,1);
	    	// This queues only the first load. onDrawFrame requeues the loader once per frame
	    	// while remaining is above zero.
	    	view.queueEvent(textureLoader);
    	}
    }
	public void release() {
	}
    /**
     * Stops the calculation thread and releases the loaded textures
     */
    public void reset()
    {
    	// Interrupting the thread ends its loop or wakes it from frameLock.wait, and run then
    	// returns.
    	synchronized(taskLock)
    	{
    		if(calcThread!=null)
    			calcThread.interrupt();
    		calcThread=null;
    	}
    	pendingStart.set(false);
    	// Slot 0 and the calculation thread come back only from onSurfaceCreated, so loading waits
    	// for the next surface.
    	surfaceReady.set(false);
    	remaining.set(0);
    	frameIndex=0;
    	textureOffset[0]=0;
    	textureOffset[1]=0;
    	
		// Texture deletion has to run on the GL thread that owns the context, so it is queued
		// rather than called directly.
		view.queueEvent(new Runnable(){public void run()
			{
		    	if(textureIds!=null)
		    	{
		    		GLES20.glDeleteTextures(textureIds.length, textureIds,0);
		    		for(int i=0;i<textureIds.length;i++)
		    			textureIds[i]=0;
		    	}
		    	texturesLoaded.set(false);
				
			}}); 
    	
    	if(textureLoader!=null)
    	{
    		textureLoader.cancelled.set(true);
    	}
    }
    
    public AtomicBoolean paused=new AtomicBoolean(true); //Toggle: is paused?
    /**
     * The count of textures still to load. A value above zero makes onDrawFrame draw the progress
     * bar and requeue the loader.
     */
    public AtomicInteger remaining=new AtomicInteger(0);
    public AtomicInteger totalCount=new AtomicInteger(0);
    public int gridSize=16;
	public int[] textureIds = new int[43];
    public int frameIndex=0; //Frame index
    public Object audioLock=new Object(); //Guards frame index, texture offset and music player
    /**
     * Passed to the sprite program with the other uniforms, and reset to 0 in onSurfaceCreated.
     */
    public int drawMode=0;
    public Object taskLock=new Object(); //Guards the calculation thread and loader cancellation
    public Thread calcThread=null;
    
    
    public AtomicBoolean ready=new AtomicBoolean(false);
    public AtomicBoolean texturesLoaded=new AtomicBoolean(false); //Textures are loaded and ready to be displayed
    public AtomicBoolean surfaceReady=new AtomicBoolean(false); //GL surface is ready for textures to be loaded
    public AtomicBoolean pendingStart=new AtomicBoolean(false); //Loading was requested before the surface was ready
    public double frameProgress=0d; //Progress to allow fractional frames (from ms/16)
    public Object frameLock=new Object(); //For sync of calcthread and renderer
    public boolean frameBusy=false;
    public long startTime=SystemClock.elapsedRealtime();
    public float[] offsetMatrix=new float[16]; //Matrix is generated - cached here to avoid GC delays
    public float[] textureOffset=new float[]{0f,0f};
    public int gridCells;
    public double[] originCoords=new double[]{13.409419, 52.520815};
    public double[] targetCoords=new double[]{151.2152806, -33.856898};
    public double zoomFactor=7.3;
    public MediaPlayer musicPlayer=null;

    public interface LoadListener
    {
    	public void onProgress(int remaining, int total);
    	public void onLoadFinished();
    }
    /**
     * 
     * @param musicPlayer The MediaPlayer whose position drives the animation
     */
    public void setMusicPlayer(MediaPlayer musicPlayer)
    {
		// Holding the lock keeps the animation thread from seeing the new player paired with the
		// old frame state.
		synchronized(audioLock)
		{
			this.musicPlayer=musicPlayer;
			frameIndex=0;
			textureOffset[0]=0f;
			textureOffset[1]=0f;
			frameProgress=0;
			// Unpausing here lets the animation thread resume as soon as the textures are loaded.
			paused.set(false);
		}
    }
    public void setPaused(boolean p) { paused.set(p); }
    /**
     * Stops the calculation thread and pauses the animation
     */
    public void rewind()
    {
    	synchronized(taskLock){
    		if(calcThread!=null)
    			calcThread.interrupt();
    		calcThread=null;
    	}

		// rewind does not start a new thread. Only onSurfaceCreated creates the animation thread.
		synchronized(audioLock){
			frameIndex=0;
			textureOffset[0]=0f;
			textureOffset[1]=0f;
			frameProgress=0;
			paused.set(true);
		}
    }
    
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Matrix.setIdentityM(viewMatrix, 0);
		
		Matrix.translateM(viewMatrix,0,0,-0.5f+layoutFactor,0);		
		// The negative x scale mirrors the map horizontally, and viewExtent map units fill half of
		// the projection's shorter side.
		Matrix.scaleM(viewMatrix, 0, (float)-(1d/viewExtent), (float)(1d/viewExtent), 0);
		
        
        // Gives the direction of the point (0, the constant y) as seen from (halfExtent,
        // halfExtent). The result is normalised to 0 to 360 degrees and then measured from the y
        // axis.
        double angle = 270 + Math.toDegrees(Math
				.atan((6071.689339306087 - halfExtent)
						/ (0 - halfExtent))); //from tgt location
		while (angle < 0) {
			angle = angle + 360;
		}
		angle = angle % 360; //angle from origin
		angle = 90 - angle;
		angle = Math.toRadians(angle); //angle to origin -> radians
		// The straight-line distance between those same two points.
		double distance = Math
				.sqrt((0 - halfExtent)
						* (0 - halfExtent)
						+ (6071.689339306087 - halfExtent)
						* (6071.689339306087 - halfExtent));
		// The sign of the x difference decides which shift component is negated.
		boolean negativeX=(0 - halfExtent) < 0;
		double xshift = (Math.sin(angle) * distance);
		double yshift = (Math.cos(angle) * distance);
		if (negativeX) {
			yshift = -yshift;
		} else {
			xshift = -xshift;
		}
		
		Matrix.translateM(viewMatrix, 0, -(float)(halfExtent*2-(xshift+halfExtent)), (float)-(halfExtent+yshift), 0);
		// These three steps rotate the view 270 degrees about the point (halfExtent, halfExtent),
		// the centre of the chord square.
		Matrix.translateM(viewMatrix, 0, (float)halfExtent, (float)halfExtent, 0);
		Matrix.rotateM(viewMatrix, 0, 270f, 0, 0, 1);
		Matrix.translateM(viewMatrix, 0, -(float)(halfExtent),-(float) halfExtent, 0);
		
		Matrix.multiplyMM(viewProjMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		
		// Places the map quad: it moves up by halfExtent, turns 90 degrees and is mirrored in x,
		// before being combined with the view-projection.
		Matrix.setIdentityM(mapMatrix, 0);
		Matrix.translateM(mapMatrix, 0, 0, (float)halfExtent, 0);
		Matrix.rotateM(mapMatrix, 0, 90f, 0f, 0f, 1f);
		Matrix.scaleM(mapMatrix, 0, -1f, 1f, 1f);
		Matrix.multiplyMM(mvpMatrix, 0, viewProjMatrix, 0, mapMatrix, 0);

		pigRenderer.use();
		
		float dx,dy; int frameIndex;
		// Takes a consistent snapshot of the frame and its atlas quarter, so a texture is never
		// drawn with the offset meant for another frame.
		synchronized(audioLock)
		{
			dx=textureOffset[0];
			dy=textureOffset[1];
			frameIndex=this.frameIndex;
		}
		Matrix.setIdentityM(offsetMatrix,0);
		// The offset of 0 or 0.5 on each axis selects one quarter of the 2x2 frame atlas.
		Matrix.translateM(offsetMatrix, 0, dx, dy, 0);
		pigRenderer.setUniforms(mvpMatrix, textureIds[frameIndex], offsetMatrix, drawMode);
		mapLayer.bindAttributes(pigRenderer);
		mapLayer.draw();

    	int r=remaining.get();
    	if(r>0)
    	{
    		// Example: 21 of 42 textures left gives 0.5. The bar's left edge then sits at 0,
    		// halfway between -barRight and barRight, so the bar shrinks toward its right end.
    		float progress=r/(float)totalCount.get();
	    	fillRenderer.use();
	    	fillRenderer.setUniformsRgba(mvpMatrix, 0.92156863f, 0.0f,  0.54509807f,  1.0f);
	    	overlayLayer.bindAttributes(fillRenderer);
    		double exa=14*mapScale/(2.5/density) * 1.556231003;
    		double barRight=exa*2*0.65;
			// The bar is placed below the map's bottom edge, between 2 and 3 steps of exa·4/75
			// under -mapOffset.
			overlayLayer.setRect(new RectD(
					barRight-(barRight*2*progress), -(5*mapScale/(2.5/density))-3*(exa*4/75),
					barRight, -(5*mapScale/(2.5/density))-(exa*4/75)*2));
			overlayLayer.draw();
			// One texture is loaded per drawn frame, so loading never blocks a single frame for
			// long.
			if(textureLoader!=null)
				view.queueEvent(textureLoader); //Queue the next texture load
    	}
    	
    	synchronized(frameLock)
    	{
    		// Frees the animation thread for its next step, now that this frame is drawn.
    		frameBusy=false;
    		frameLock.notify();
    	}
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
        viewWidth=width;
        viewHeight=height;
		// Set the OpenGL viewport to the same size as the surface.
		GLES20.glViewport(0, 0, width, height);
    
		// Orthographic projection: the shorter side spans -1..1
		float screenOffset;
		if(width>height) //Landscape
		{
			float ratio = (float) width / height;
			// Example: at 1920x1080 the x range is about ±1.78 and the y range is ±1.
			Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, -1.0f, 1.0f); 
			minDimension=height;
			screenOffset=-0.25f;
		}
		else //Portrait
		{		
			float ratio = (float) height / width;
			Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -ratio, ratio, -1.0f, 1.0f); 
			minDimension=width;
			// Example: at 1080x1920 the ratio is about 1.78, so the projection shifts down by
			// about 0.53.
			screenOffset=-0.3f * ratio;
		}		
		
		//Adjust for offset
		float[] projectionAdjustment=new float[16];
		Matrix.setIdentityM(projectionAdjustment, 0);
		Matrix.translateM(projectionAdjustment,0,0,screenOffset,0);
		float[] adjustedProjectionMatrix=new float[16];
	    Matrix.multiplyMM(adjustedProjectionMatrix, 0, projectionMatrix, 0, projectionAdjustment, 0);
	    projectionMatrix=adjustedProjectionMatrix;
	    
		//Provide default for viewMatrix
        Matrix.setIdentityM(viewMatrix, 0); 
        
        // Needs the new minDimension to recompute viewExtent.
        updateMapScale();
	}
	

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// A new GL context invalidates any earlier textures, so loading has to happen again once
		// the surface is ready.
		texturesLoaded.set(false);
		surfaceReady.set(false);
		//Set up openGL properties
        int[] params=new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, params, 0);
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
    
		mapLayer=new TexQuadBuffer();
		overlayLayer=new RectBuffer();
		pigRenderer=new LineProgram(view.getContext());
		fillRenderer=new ColorProgram(context);
        // Slot 0 is loaded at once on the GL thread, so a frame can always be drawn before the
        // loader runs.
        textureIds[0]=TextureHelper.loadTexture(view.getContext(), R.drawable.gl_startscreen_pig2_00,density==2.0f ? 2.1f : density);
        drawMode=0;
        Thread thread;
        synchronized(taskLock)
        {
        	//Animation thread: advances the frames in step with the music
	        thread=calcThread=new Thread("GameView$Calculating"){
	        	
	        	/**
	        	 * Calculates how far the animation advances in the elapsed time
	        	 * @param granularity Milliseconds per step
	        	 * @param elapsedMs Elapsed time in milliseconds
	        	 * @param speed Frames per step
	        	 * @return Number of frames to advance
	        	 */
	        	public double fractionOfStep(int granularity, long elapsedMs, double speed)
	        	{
	        		// Example: 32 ms at speed 0.5 with 16 ms steps advances 1 frame.
	        		return speed*((double)elapsedMs/granularity);
	        	}
	        	public void run()
				{
					long last=SystemClock.elapsedRealtime(),timerFrequency=16;
					int lastMod=-1;
					boolean first=true;
					while(!isInterrupted())
					{
						synchronized(frameLock)
						{
							// Waits until onDrawFrame has shown the previous step before computing
							// the next one.
							if(frameBusy)
							{
								try{frameLock.wait();}
								catch(InterruptedException ie){return;}
							}
							frameBusy=true;
						}
						if(texturesLoaded.get() && !paused.get()) //Don't carry on unless textures are ready
						{
							long now=SystemClock.elapsedRealtime();
							long elapsed=now-last;
							if(first)
							{
								// Replaces the first real elapsed time with one full 16 ms step.
								elapsed=timerFrequency;
								first=false;
							}

							synchronized(audioLock) 
							{
								try 
								{
									if(musicPlayer!=null && musicPlayer.isPlaying())
									{
										int period=musicPlayer.getDuration()/7;
										// The playback position wraps every seventh of the track,
										// so the whole frame sequence plays seven times per track;
										// a duration under 7 ms gives period 0 and a division by
										// zero here.
										int pos=musicPlayer.getCurrentPosition()%period;
										if(pos!=lastMod)
											frameProgress=frameOrder.length*pos/period;
											
									lastMod=pos;
										
								}} catch(IllegalStateException e) 
								{
									// The player is dropped, and frames then advance on elapsed
									// time alone.
									musicPlayer=null;
								}
								
								if(frameProgress<0)
									frameProgress=0;
								else if(frameProgress>=frameOrder.length)
									frameProgress=frameProgress-frameOrder.length;
								
								int frameIndex=frameOrder[(int)frameProgress];
								
								GameView.this.frameIndex=frameIndex/4;
								// A zero slot means that texture is not loaded. The branch below
								// then resets the animation and marks the textures as not loaded.
								if(textureIds[GameView.this.frameIndex]!=0) //Check: index may not exist, or may be loading
								{
									frameIndex=frameIndex%4;
									int xIndex=frameIndex%2;
									int yIndex=frameIndex/2;
									
									//Each texture holds 2x2 frames; select the quarter
									textureOffset[0]=xIndex/2.0f;
									textureOffset[1]=yIndex/2.0f;
									
									frameProgress+=fractionOfStep(16, elapsed, 0.5);
										//Update animation time
									while(frameProgress>=frameOrder.length)
										frameProgress-=frameOrder.length;
								}
								else
								{
									frameProgress=0;
									GameView.this.frameIndex=0;
									textureOffset[0]=0f;
									textureOffset[1]=0f;
									texturesLoaded.set(false);
									
								}
							}
							last=now;
						}
						else
						{
							// While paused or not loaded, the frame is held at the first quarter
							// of slot 0.
							synchronized(audioLock) 
							{
								frameIndex=0;
								textureOffset[0]=0f;
								textureOffset[1]=0f;
								frameProgress=0;
							}
						}
					}
				}
	        	
	        };
        }
        thread.start();
        
        // Setting the flag and draining pendingStart under one monitor means a request is served
        // exactly once.
        synchronized(surfaceReady)
        {
        	surfaceReady.set(true);
        	if(pendingStart.get())
        	{
        		pendingStart.set(false);
        		startLoading();
        	}
        }

	}
	/**
	 * Texture Loader
	 *
	 */
	public class TextureLoader implements Runnable
	{
		/**
		 * currentIndex is the next slot to fill in targetIds. Slot n takes
		 * resourceIds[n-startIndex].
		 */
		public int startIndex=1;
		public int currentIndex=1;
		public AtomicBoolean cancelled=new AtomicBoolean(false);
			//Set to abandon loading
		public Context appContext;
		public int[] resourceIds;
		public int[] targetIds;
		public TextureLoader(Context appContext,int[] resourceIds, int[] targetIds, int startIndex)
		{
			this.appContext=appContext;
			this.resourceIds=resourceIds;
			this.targetIds=targetIds;
			this.currentIndex=startIndex;
			this.startIndex=startIndex;
		}
		@Override
		public void run()
		{
			synchronized(taskLock)
			{
				// Cancellation is checked before the load and again after it, so a cancelled
				// loader never changes remaining or reports progress.
				if(cancelled.get())
				{
					return;
				}
			}
			targetIds[currentIndex]= TextureHelper.loadTexture (appContext, resourceIds[currentIndex-startIndex], density==2.0f ? 2.1f : density);
			currentIndex++;
			synchronized(taskLock)
			{
				if(cancelled.get())
				{
					return;
				}
			}
			int r=remaining.decrementAndGet();
			listener.onProgress(r,resourceIds.length); 
			// Complete when the last slot has been filled. With 43 slots and a start of 1, that is
			// after 42 loads.
			if(currentIndex==targetIds.length) //Complete
			{
				synchronized(taskLock)
				{
					if(cancelled.get())
					{
						return;
					}
				}
				texturesLoaded.set(true);
				listener.onLoadFinished();
				// From here on, loadStartTime holds the time the whole load took.
				loadStartTime=SystemClock.elapsedRealtime()-loadStartTime; //Load duration
			}
		}
	}

}
