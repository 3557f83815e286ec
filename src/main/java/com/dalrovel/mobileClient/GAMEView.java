/*
 * Hosts the native game on an OpenGL ES 2.0 surface and feeds it frames and touches. The Renderer
 * runs on GLSurfaceView's GL thread: it walks a start-up sequence (asset check, wait, native init)
 * and then calls the native render every frame. The Touch listener runs on the UI thread, filters
 * pointers through its own JTouchManager, and hands accepted events to the GL thread with
 * queueEvent, so the native touch callback runs on the same thread as rendering. The IsPause flag
 * is the state shared between the two threads: onPause and onResume set it, and onDrawFrame reads
 * it.
 */
package com.dalrovel.mobileClient;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalrovel.Touch.JTouch;
import com.dalrovel.Touch.JTouchManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * This view can also be used to capture touch events, such as a user
 * interacting with drawn objects.
 */
class GAMEView extends GLSurfaceView {
	
	private static String TAG = GAMEView.class.getSimpleName();
	
	public boolean m_bUseGLES3 = false;

    public Renderer m_kRenderer = null;
	public GAMEView(Context context){
		super(context);
		
		setKeepScreenOn(true);
		
		// Asks GLSurfaceView to keep the EGL context across pause, so native GL resources can
		// survive. Devices may still lose it.
		setPreserveEGLContextOnPause(true);

		// Request an OpenGL ES 2.0 compatible context.
		setEGLContextClientVersion(2);

		// Set the Renderer for drawing on the OpenGLES View.
		m_kRenderer = new Renderer(context);
		// GLSurfaceView requires the client version to be set before setRenderer, and this call
		// starts the GL thread.
		setRenderer(m_kRenderer);
		setOnTouchListener(new Touch(this));

	} 

	/**
	 * super.onPause stops the GL thread before native OnPause runs. IsPause then keeps onDrawFrame
	 * from advancing the start-up state or rendering.
	 */
	@Override
	public void onPause() {
		super.onPause();
		GAMELib.OnPause();

		if (m_kRenderer != null) {
            m_kRenderer.IsPause = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GAMELib.OnResume();
		if (m_kRenderer != null) {
            m_kRenderer.IsPause = false;
		}

	}
	
	/**
	 * Every callback here runs on the GL thread.
	 */
	public class Renderer implements GLSurfaceView.Renderer {

		int mWidth;
		int mHeight;
        boolean IsPause = false;
        /**
         * Only ever rises, from 0 to 3 and no further. A value of 3 means native OnInitialize has
         * run, and onSurfaceChanged checks for that.
         */
        int     Init_State = 0;

		JTouchManager m_kTouchManager = new JTouchManager().init();

		public Renderer(Context context) {
		}

		/**
		 * Worked example: frame 1 calls CheckAsset, the frames after it poll m_bAssetsReady, the
		 * first frame that sees it true moves on, the next one initializes, and the one after that
		 * is the first real OnRender. At least four frames pass with nothing drawn by the native
		 * side.
		 */
		public void onDrawFrame(GL10 gl) {
             if ( !IsPause ){
                 // 0: start asset check, 1: wait for assets, 2: initialize native side, 3: render
                 switch( Init_State ){
                     case 0:
                         GAMEActivity.CheckAsset();
                         Init_State++;
                         break;
                     case 1:
                         if ( GAMEActivity.m_bAssetsReady )
                             Init_State++;
                         break;
                     case 2:
                         // GLSurfaceView calls onSurfaceChanged before the first onDrawFrame, so
                         // mWidth and mHeight already hold the real surface size here.
                         GAMELib.OnInitialize( mWidth , mHeight );
                         Init_State++;
                         break;
                     case 3:
                         GAMELib.OnRender();
                         break;
                 }
             }

		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			mWidth = width;
			mHeight = height;
            // Before init the size is only stored, and OnInitialize picks it up later. After init
            // every change goes to native OnResize.
            if ( Init_State >= 3 )
                GAMELib.OnResize( mWidth , mHeight );

			Log.i(TAG, "Renderer->onSurfaceChanged() width=" + mWidth + " height=" + mHeight );
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The fixed-point zeros clear the surface to transparent black.
			gl.glClearColorx(0, 0, 0, 0);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			Log.i( "Renderer" , config.toString());

			// Disable vsync
			EGL14.eglSwapInterval(EGL14.eglGetCurrentDisplay(), 0);

		}

		/**
		 * Reached through InputRunnable.run, so the native touch call happens on the GL thread.
		 */
		public void onTouchAction(int _nAction, int _nID, float _fX, float _fY) {
			GAMELib.OnTouch(_nAction,_nID,_fX,_fY);

		}

		public void OnTextInput(int _nEncode,int _nStatus,byte[] _szText){
				GAMELib.OnTextInput(_nEncode,_nStatus,_szText);
		}

	}

	/**
	 * Runs on the UI thread. Its JTouchManager decides which events are forwarded: an event goes
	 * on only when OnDown, OnUp or OnMove returns a non-null touch.
	 */
	private class Touch implements View.OnTouchListener {
		JTouchManager m_kTouchManager = new JTouchManager().init();

		GAMEView m_kGAMEView = null;

		public Touch(GAMEView _kGAMEView) {
			m_kGAMEView = _kGAMEView;
		}

		/**
		 * Pulls the pointer index out of the action bits. For example, action 0x0105 masked with
		 * 0xff00 gives 0x0100, and shifting right by 8 gives index 1.
		 */
		private int getIndex(MotionEvent event) {
			return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the game surface ends text input while an input method manager is set.
			if ( GAMELib.m_kInputMethodManager != null )
				GAMELib.EndTextInput();


			// ACTION_MASK removes the pointer index, so an action like 0x0105 compares as
			// ACTION_POINTER_DOWN (5).
			int nAction = ( event.getAction() & MotionEvent.ACTION_MASK );

			int nIndex = 0;
			switch (nAction) {
			// Falls through on purpose. POINTER_DOWN picks the pointer that changed, while a plain
			// DOWN keeps index 0, the first pointer.
			case MotionEvent.ACTION_POINTER_DOWN:
                nIndex = getIndex(event);
			case MotionEvent.ACTION_DOWN:
			{
				int nID = event.getPointerId( nIndex );
				float fx = event.getX( nIndex );
                float fy = event.getY( nIndex );
				JTouch t = m_kTouchManager.OnDown(nID, fx, fy );
				// queueEvent moves the native call off the UI thread and onto the GL thread.
				if (t != null && m_kGAMEView != null)
					m_kGAMEView.queueEvent(new InputRunnable(m_kGAMEView.m_kRenderer, GAMELib.TOUCH_ACTION_DOWN, nID, fx , fy));
			}
				break;
			// Same fall-through as the down case: a plain UP uses index 0.
			case MotionEvent.ACTION_POINTER_UP:
                nIndex = getIndex(event);
			case MotionEvent.ACTION_UP:
			{
                int nID = event.getPointerId(nIndex);
				float fx = event.getX(nIndex);
                float fy = event.getY(nIndex);
				JTouch t = m_kTouchManager.OnUp(nID, fx, fy);
				if (t != null && m_kGAMEView != null)
					m_kGAMEView
							.queueEvent(new InputRunnable(m_kGAMEView.m_kRenderer, GAMELib.TOUCH_ACTION_UP, nID, fx,fy));

			}
				break;
			case MotionEvent.ACTION_MOVE:
                // One MOVE event carries every active pointer, so each pointer is checked and
                // forwarded separately.
                int touchCounter = event.getPointerCount();

				for (int i = 0; i < touchCounter; i++) {

					int nID = event.getPointerId(i);
					float fx = event.getX( i );
					float fy = event.getY( i );
					JTouch touchObject = m_kTouchManager.OnMove( nID, fx , fy );

				 	if (touchObject != null) {
						if (m_kGAMEView != null)
							m_kGAMEView
									.queueEvent(new InputRunnable(m_kGAMEView.m_kRenderer, GAMELib.TOUCH_ACTION_MOVE, nID, fx, fy ));

						Log.i("Touch", "touchObject Move:" + touchObject.toString());
					}

				}

			// MOVE reaches here after its loop, and this case only breaks.
			default:
				break;

			}

			// Returning true consumes the event, which keeps the rest of the gesture's events
			// coming to this listener.
			return true;
		}

		/**
		 * Copies the action, id and coordinates as primitives on the UI thread, so the GL thread
		 * never reads the MotionEvent itself.
		 */
		public class InputRunnable implements Runnable {
			Renderer m_kRenderer = null;
			float m_fX, m_fY;
			int m_nAction;
			int m_nID;

			public InputRunnable(Renderer _kRenderer, int _nAction, int _nID, float _fX, float _fY) {
				m_kRenderer = _kRenderer;
				m_nAction = _nAction;
				m_nID = _nID;
				m_fX = _fX;
				m_fY = _fY;
			}

			@Override
			public void run() {
				if (m_kRenderer != null)
					m_kRenderer.onTouchAction(m_nAction, m_nID, m_fX, m_fY);

			}

		}

	}

}
