/*
 * Lets a headmouse drive the screen. This accessibility service binds to a remote headmouse
 * service, receives cursor moves and click states through Binder listeners, and shows a cursor
 * surface and a button panel as system overlay windows. A click is offered first to the panel
 * buttons, then to scroll rectangles built from the active window's scrollable nodes, and finally
 * to the deepest clickable node under the cursor. Scroll regions are rebuilt on every
 * accessibility event and guarded by the object lock, because clicks can arrive off the main
 * thread. onCreate and onServiceConnected must run before attachOverlay, and tearDown reverses
 * what attachOverlay registered and attached.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.lanberio.trace.BugReport;
import com.lanberio.trace.AccessibilityStatusProbe;

import hu.elte.nipg.mousense.accessibility.R;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class HeadmouseAccessibilityService 
extends AccessibilityService {

	/* Overlay surface for the cursor */
	SurfaceView surfaceView = null;
	/* Set if a new window appears until the next cursor move notification */
	final AtomicBoolean systemUiPending = new AtomicBoolean(false);
	/* Set while the overlay windows are attached */
	final AtomicBoolean overlayShown = new AtomicBoolean(false);	
	/* Size of a scroll rectangle in pixels */
	private float scrollRectSize;
	/* Radius of the homing circle */
	int homingCircleRadius;
	/* Window manager the overlay windows are attached to */
	WindowManager windowManager;
	/* Remote service interface for the headmouse to interact with */
	IHeadMouseService headMouseService;
	/* Window metrics for the cursor overlay window */
	WindowManager.LayoutParams surfaceParams;
	/* Window metrics for the panel window */
	WindowManager.LayoutParams panelParams;
	/* The panel that contains custom touch interaction elements */
	ViewGroup panelView;
	/* Stroke style paint for the overlay */
	Paint paint;
	/* Cursor image */
	Bitmap cursorBitmap;
	/* Draws the cursor as its position changes */
	CursorRenderThread renderThread;
	/* Holder of the overlay surface */
	SurfaceHolder surfaceHolder;
	/* Set if the face preview images are requested from the headmouse service */
	boolean showFacePreview;
	/* Rectangles on which we'll enable scrolling */
	CopyOnWriteArrayList<ScrollableNode> scrollRegions;
	/* Posts work to the main thread */
	Handler handler = new Handler();

	/* Current position of the mouse cursor */
	final AtomicReference<PointF> cursorPosition = new AtomicReference<PointF>();
	/**
	 * Cyan, anti-aliased, 3-pixel stroke paint. It is final, so it is assigned in the constructor.
	 */
	final Paint cursorPaint;
	/**
	 * Kept so that onDestroy removes stateListener from the same manager that onCreate added it
	 * to.
	 */
	private AccessibilityManager am;
	/**
	 * Field initializers like this one run before the constructor body, so the listener already
	 * exists when onCreate registers it.
	 */
	private final AccessibilityStateListener stateListener = new AccessibilityStateListener(this);
	/* Receives the Dasher created and destroyed broadcasts */
	private BroadcastReceiver stateReceiver = new DasherStateReceiver(this);
	
	/**
	 * By the time the body runs, all field initializers have run. The body builds only the cursor
	 * paint and the broadcast filter.
	 */
	public HeadmouseAccessibilityService() {
		super();
		
		cursorPaint = new Paint();
		cursorPaint.setColor(Color.CYAN);
		cursorPaint.setStrokeWidth(3);
		cursorPaint.setStyle(Style.STROKE);
		cursorPaint.setAntiAlias(true);
		
		// onCreate registers stateReceiver with this filter, and the filter accepts only these two
		// actions.
		intentFilter = new IntentFilter();
		intentFilter.addAction("dasher.android.DESTROYED");
		intentFilter.addAction("dasher.android.CREATED");
	}
	
	/**
	 * Each listener is created once per service instance, so tearDown unregisters the same objects
	 * that attachOverlay registered.
	 */
	final ICursorPositionChangedListener.Stub cursorListener = 
			new CursorPositionListener(this);
	
	/** Last click state reported by the headmouse service */
	float clickState = ClickState.RELEASED_VALUE;
	IClickStateChangedListener.Stub clickListener = new ClickStateListener(this);
	
	/** Last mirror image received from the headmouse service */
	AtomicReference<Bitmap> mirrorImage = new AtomicReference<Bitmap>(null);
	/**
	 * Registered only when showFacePreview is set. Every update it receives overwrites
	 * mirrorImage.
	 */
	IMirrorImageChangedListener.Stub mirrorListener = new MirrorImageListener(this);

	/** Connection to the headmouse service */
	private ServiceConnection connection = new HeadMouseServiceConnection(this);	
	/* Posted when a system UI window appears */
	final Runnable resetRunnable = new PanelRefreshTask(this);
	/** Registered on the default shared preferences while the overlay
	 *  windows are attached */ 
    final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
    		new FacePreviewPrefListener(this);	
    
	/**
	 * Runs for every event the service receives, so the scroll rectangles follow the active
	 * window's current layout.
	 */
	@Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
		// A window-state change from the system UI package only raises systemUiPending.
		// CursorPositionListener clears the flag on the next cursor move, clears overlayShown and
		// posts resetRunnable.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
			event.getPackageName().toString().contentEquals("com.android.systemui")) {
			// Possibly a new window added onto the systemui
			systemUiPending.set(true);
		}	
		// Called for every event type. The refresh takes the object lock, so it waits while a
		// scroll is in progress.
		refreshScrollRegions();
	}

	/**
	 * Each ScrollableNode holds a node that collectScrollRegions kept unrecycled, so it is
	 * released here before the list drops it. A node with both directions stands in two
	 * neighbouring entries and is released once.
	 */
	final synchronized void clearScrollRegions() {
	    // collectScrollRegions adds a node's forward and backward entries one after the other.
	    // Comparing each entry with the previous one is therefore enough to recycle every node
	    // only once.
	    AccessibilityNodeInfo last = null;
	    for (ScrollableNode n : scrollRegions) {
	    	if (n.getNode() != last)
	    		n.recycle();
	    	last = n.getNode();
	    }
	    scrollRegions.clear();
	}
	
	/**
	 * Walks the node tree depth first. For each scrollable node it adds a square of scrollRectSize
	 * pixels per supported scroll direction. Non-scrollable nodes are recycled after their
	 * children are visited; scrollable ones stay alive inside their ScrollableNode until
	 * clearScrollRegions.
	 */
	private void collectScrollRegions(AccessibilityNodeInfo node) {
	    // A null root (no active window) or a null child leaves the list unchanged.
	    if (node == null) {
	    	return;
	    }
	    if (node.isScrollable()) {
	        Rect rect = new Rect();
	        node.getBoundsInScreen(rect);
	        if ((node.getActions() & AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) != 0) {
	        	// Forward scrolling uses the bottom-right corner. Example: bounds
	        	// (0,100)-(400,900) with size 96 give the region (304,804)-(400,900).
	        	Rect region = new Rect(rect.right-(int)scrollRectSize, rect.bottom-(int)scrollRectSize, 
	        			rect.right, rect.bottom);
	        	scrollRegions.add(new ScrollableNode(this, node, region, ScrollDirection.FORWARD_SCROLL));
	        }
	        if ((node.getActions() & AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) != 0) {
	        	// Backward scrolling uses the top-left corner; the same bounds give
	        	// (0,100)-(96,196). A node that supports both actions gets two adjacent entries
	        	// sharing the node.
	        	Rect region = new Rect(rect.left, rect.top, rect.left+(int)scrollRectSize, rect.top+(int)scrollRectSize);
	        	scrollRegions.add(new ScrollableNode(this, node, region, ScrollDirection.BACKWARD_SCROLL));
	        }
	    }
	    for (int idx=0;idx<node.getChildCount();++idx) {
	        collectScrollRegions(node.getChild(idx));
	    }
	    // Recycling waits until after the child loop, because getChildCount and getChild still
	    // need the node.
	    if (!node.isScrollable()) {
	    	node.recycle();
	    }
	}

	/** Finds the deepest enabled and visible node under the given point
	 * which is clickable or scrollable, using a breadth first search */
	private AccessibilityNodeInfo findClickableNodeAt(int x,int y) {
	    // depth holds the level of the best match so far. Starting at -1 lets the root, at level
	    // 0, qualify.
	    AccessibilityNodeInfo clickableNode = null;
	    int depth = -1;
	    final AccessibilityNodeInfo rootNode = getRootInActiveWindow();
	    if (rootNode == null) {
	        return clickableNode;
	    }
	    final ArrayDeque<Pair<AccessibilityNodeInfo, Integer>> nodes =
	    		new ArrayDeque<Pair<AccessibilityNodeInfo, Integer>>();
	    // Each queue entry pairs a node with its level below the root, so matches can be compared
	    // by depth.
	    nodes.add(new Pair<AccessibilityNodeInfo, Integer>(rootNode, 0));
	    while (!nodes.isEmpty()) {
	        final Pair<AccessibilityNodeInfo, Integer> 
				top = nodes.pollFirst();
	        for (int idx=0;idx<top.first.getChildCount();++idx) {
	            final AccessibilityNodeInfo child = 
	            		top.first.getChild(idx);
	            Rect bounds = new Rect();
	            child.getBoundsInScreen(bounds);
	            // Only children whose screen bounds contain the point are queued, so the search
	            // follows the branch under the cursor.
	            if (bounds.contains(x, y)) {
	                nodes.add(new Pair<AccessibilityNodeInfo, Integer>(child, top.second+1));
	            }
	        }
	        Rect bounds = new Rect();
	        top.first.getBoundsInScreen(bounds);
	        // Breadth-first order delivers levels in non-decreasing order. The <= test lets a
	        // later node on the same or a deeper level replace the earlier match, so the last
	        // qualifying node on the deepest level wins.
	        if (top.first.isEnabled() && top.first.isVisibleToUser() &&
	        	(top.first.isClickable() || top.first.isScrollable()) && 
	        		(depth <= top.second)) {
	            // A replaced match is recycled unless it was the root at level 0, which this
	            // method does not release.
	            if (clickableNode != null &&
	            	(depth != 0)) {
	                clickableNode.recycle();
	            }
	            clickableNode = top.first;
	            depth = top.second;
	        } else if (top.second != 0) {
	            top.first.recycle();
	        }
	    }
	    // Returns null when there is no root or no qualifying node. Otherwise the caller owns the
	    // returned node and must recycle it.
	    return clickableNode;		
	}
	
	/**
	 * Creates the list on first use; on later calls it releases the old entries first. It then
	 * rebuilds from the active window's root. The lock is shared with scrollAt and
	 * clearScrollRegions, so a scroll never works on nodes that are being released.
	 */
	final synchronized void refreshScrollRegions() {
		if (scrollRegions != null) {
			clearScrollRegions();		
		} else {
			scrollRegions = new CopyOnWriteArrayList<ScrollableNode>();
		}
		collectScrollRegions(getRootInActiveWindow());
	}

	// Recycling of the node is handled by the callers
	private boolean isEditText(AccessibilityNodeInfo node) {
		boolean isEditText = false;
	    try {
	    	// Loads the node's class by name through this service's class loader, so subclasses of
	    	// EditText also match.
	    	Class<?> clz = getClassLoader().
	    			loadClass(node.getClassName().toString());
	    	isEditText = EditText.class.isAssignableFrom(clz);
	    } catch (ClassNotFoundException cnfe) {
	        isEditText = node.getClassName().toString().
	        		equalsIgnoreCase("android.widget.EditText");
	    }
		return isEditText;
	}
	
	/**
	 * Wires the panel's toggle and exit buttons. Each control-panel child whose id maps to a
	 * global action gets a listener that performs that action; other children get no listener.
	 */
	private void setupPanelButtons() {
		panelView.findViewById(R.id.panel_btn).
			setOnClickListener(new PanelToggleListener(this));
		panelView.findViewById(R.id.exit_btn).
			setOnClickListener(new OpenAccessibilitySettingsListener(this));
		ViewGroup ctrlPanel = (ViewGroup) panelView.findViewById(R.id.ctrl_panel);
		for (int idx = 0; idx < ctrlPanel.getChildCount(); ++idx) {
			View child = ctrlPanel.getChildAt(idx);
			// -1 marks children that are not one of the four navigation buttons.
			int action = -1;
			switch (child.getId()) {
			case R.id.back_btn:
				action = AccessibilityService.GLOBAL_ACTION_BACK;
				break;
			case R.id.home_btn:
				action = AccessibilityService.GLOBAL_ACTION_HOME;
				break;
			case R.id.recent_btn:
				action = AccessibilityService.GLOBAL_ACTION_RECENTS;
				break;
			case R.id.notif_btn:
				action = AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
				break;
			}
			if (action != -1) 
				child.setOnClickListener(new GlobalActionClickListener(this, action));
		}
	}
	

	// Performs the scroll action of the first scroll rectangle containing the point; synchronized
	// with the refresh, so the node is not recycled meanwhile.
	private synchronized boolean scrollAt(int x,int y) {
		boolean consumed = false;
	    // collectScrollRegions adds a parent's rectangles before its children's. Where rectangles
	    // overlap, the outer container's rectangle is found first and wins.
	    for (ScrollableNode n : scrollRegions) {
	        if (n.getBounds().contains(x, y)) {
	        	if (n.getDirection() == ScrollDirection.FORWARD_SCROLL) {
	        		n.getNode().performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
	        		consumed = true;
	        	} else {
	        		n.getNode().performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
	        		consumed = true;
	        	}
	        	break;
	        }
	    }
	    // false means no rectangle contained the point, and dispatchClickAt goes on to node
	    // clicks.
	    return consumed;
	}

	/**
	 * Undoes attachOverlay in this order: preference listener, remote listeners, render thread,
	 * then the windows. Remote unregistering is skipped when headMouseService is null, and window
	 * removal is skipped when the panel has no parent.
	 */
	final void tearDown() throws RemoteException {
		final SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		if (headMouseService != null) {			
			if (cursorListener != null)
				headMouseService.unregisterCursorPositionChangedListener(cursorListener);
			if (clickListener != null)
				headMouseService.unregisterClickStateChangedListener(clickListener);
			if (mirrorListener != null)
				headMouseService.unregisterMirrorImageChangedListener(mirrorListener);
		}
		Log.d("HMP1","unRegistered");
		// Interrupting signals the render thread to stop. Clearing the reference makes
		// attachOverlay start a fresh thread next time.
		if (renderThread != null) {
			renderThread.interrupt();
			renderThread = null;
		}
		Log.d("HMP1","render thread interrupted");
		// The windows are removed only while attached, and kept for attachOverlay to add again.
		// overlayShown is cleared before they go.
		if (panelView != null && panelView.getParent() != null) {
			overlayShown.set(false);
			windowManager.removeView(surfaceView);
			windowManager.removeViewImmediate(panelView);
		}
	}
	
	/* Registers the listeners at the headmouse service and attaches the overlay windows */
	static void attachOverlay(HeadmouseAccessibilityService service) throws RemoteException {
		Point size = new Point();
		service.windowManager.getDefaultDisplay().getSize(size);
		// Requires headMouseService to be connected, and onServiceConnected to have built the
		// windows and their params. A RemoteException from any registration propagates before
		// anything is attached.
		service.headMouseService.registerCursorPositionChangedListener(service.cursorListener, 0);
		service.headMouseService.registerClickStateChangedListener(service.clickListener, 0);
		if (service.showFacePreview) {
			service.headMouseService.registerMirrorImageChangedListener(service.mirrorListener, 0);
		}
		Log.d("HMP1","registered");
		// An existing render thread is reused.
		if (service.renderThread == null) {
			service.renderThread = new CursorRenderThread(service);
			service.renderThread.start();
		}
		service.windowManager.addView(service.panelView, service.panelParams);
		service.windowManager.addView(service.surfaceView, service.surfaceParams);
		// overlayShown is set only after both windows are added, mirroring tearDown, which clears
		// it before removing them.
		service.overlayShown.set(true);
		PreferenceManager.getDefaultSharedPreferences(service).
				registerOnSharedPreferenceChangeListener(service.prefsListener);
		// Builds the scroll rectangles at once, so scrolling works before the next accessibility
		// event arrives.
		service.refreshScrollRegions();
	}
	
	/**
	 * Routes a click at screen point (x,y): panel buttons first, then scroll rectangles, then the
	 * deepest clickable node. Panel button clicks are posted to the main thread through handler,
	 * since this method is called from the click listener.
	 */
	final void dispatchClickAt(int x,int y) {
		boolean clickConsumed = false;
		int[] xy = new int[2];
		panelView.getLocationOnScreen(xy);
		
		// The panel's bounds are its on-screen location plus its size. Example: a panel at
		// (0,1700) sized 1080x220 covers (0,1700)-(1080,1920).
		Rect panelBounds = new Rect(xy[0], xy[1], 
				xy[0]+panelView.getWidth(), 
				xy[1]+panelView.getHeight());
		// A point inside the panel but on none of its buttons falls through to scrolling and node
		// clicks below.
		if (panelBounds.contains(x, y)) {
			View button = panelView.findViewById(R.id.panel_btn);
			button.getLocationOnScreen(xy);
			Rect panelbtnBounds = new Rect(xy[0], xy[1], 
					xy[0]+button.getWidth(), xy[1]+button.getHeight());
			if (panelbtnBounds.contains(x, y)) {
				handler.post(new ViewClickTask(this, button));
				clickConsumed = true;
			} else {
				button = panelView.findViewById(R.id.exit_btn);
				button.getLocationOnScreen(xy);
				panelbtnBounds.set(xy[0], xy[1], 
						xy[0]+button.getWidth(), xy[1]+button.getHeight());
				if (panelbtnBounds.contains(x, y)) {
					handler.post(new ViewClickTask(this, button));
					clickConsumed = true;
				} else {
					// Control-panel children are tested in child order, and the first hit wins.
					ViewGroup ctrlPanel = (ViewGroup) panelView.findViewById(R.id.ctrl_panel);
					for (int idx = 0; idx < ctrlPanel.getChildCount(); ++idx) {
						button = ctrlPanel.getChildAt(idx);
						button.getLocationOnScreen(xy);
						panelbtnBounds.set(xy[0], xy[1], 
								xy[0]+button.getWidth(), xy[1]+button.getHeight());
						if (panelbtnBounds.contains(x, y)) {
							handler.post(new ViewClickTask(this, button));
							clickConsumed = true;
							break;
						}
					}
				}

			}
		}
		if (!clickConsumed) {
			if (!scrollAt(x, y)) {
				// Reached only when neither a panel button nor a scroll rectangle took the point.
				final AccessibilityNodeInfo target = findClickableNodeAt(x, y);
				if (target != null) {
					final int actions = target.getActions();
					// Focus and select run before any click, and each one only when the node lists
					// that action.
					if ((actions & AccessibilityNodeInfo.ACTION_FOCUS) != 0) {
						target.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
					}
					if ((actions & AccessibilityNodeInfo.ACTION_SELECT) != 0) {
						target.performAction(AccessibilityNodeInfo.ACTION_SELECT);
					}
					if (target.isClickable()) {
						// Editable fields are not clicked directly. Instead the click becomes a
						// notification or a broadcast, depending on the status that
						// AccessibilityStatusProbe reports.
						if (isEditText(target)) {
							// Editable field: depends on the status of Dasher
							InstallStatus status = AccessibilityStatusProbe.getStatus(this);
							// For OK, the pending notification is cancelled and the CLICK
							// broadcast is sent. Statuses without a case, such as UNKNOWN, do
							// nothing.
							switch (status) {
							case NOT_INSTALLED:
								DasherNotifier.getInstance(this).showInstallNotification();
								break;
							case INSTALLED_NOT_ENABLED:
								DasherNotifier.getInstance(this).showEnableNotification();
								break;
							case INSTALLED_NOT_DEFAULT:
								DasherNotifier.getInstance(this).showPrimarizeNotification();
								break;
							case OK:
								DasherNotifier.getInstance(this).cancelPrimarizeNotification();
								sendBroadcast(new Intent("com.torvalin.nipg.mousense.accessibility.CLICK"));
								break;
							}
						} else {
							// Other clickable nodes receive ACTION_CLICK, with the cursor
							// coordinates in a Bundle under the keys X and Y.
							final Bundle args = new Bundle();
							args.putInt("X", x); // Mouse cursor
							args.putInt("Y", y); // coordinates
							target.performAction(AccessibilityNodeInfo.ACTION_CLICK, args);
						}
					}
					// This method owns the node from findClickableNodeAt and recycles it whether
					// or not the node was clickable.
					target.recycle();
				}
			}
		}
	}

	@Override
	public void onInterrupt() {		
	}
		
	/**
	 * Builds the overlay windows once per service instance, using surfaceView being null as the
	 * guard. It then binds to the headmouse service, and the remote interface arrives through
	 * connection.
	 */
	@Override
    protected void onServiceConnected() {
		Log.d("HMP1","onServiceConnected");
    	super.onServiceConnected();
    	    	
    	if (surfaceView == null) {
			
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);			
			// Standard panel controls
			LayoutInflater li = LayoutInflater.from(this);
			panelView = (ViewGroup) li.inflate(R.layout.headmouse_layout, null);

			// Surface view for the cursor overlay				
			surfaceView = new SurfaceView(this);
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
			surfaceHolder.addCallback(new EmptySurfaceCallback(this));
			
			// The cursor surface fills the screen but is neither focusable nor touchable, so
			// touches reach the apps below. Gravity TOP|LEFT anchors it to the top-left corner of
			// the screen.
			surfaceParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, 
					WindowManager.LayoutParams.FILL_PARENT, 
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
				      | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE 
				      | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
				      | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN 
				      | WindowManager.LayoutParams.FLAG_FULLSCREEN 
				      | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
				    PixelFormat.TRANSLUCENT);
			surfaceParams.gravity = Gravity.TOP | Gravity.LEFT;
			
			// Unlike the surface, the panel params omit FLAG_FULLSCREEN. Because the panel is not
			// touchable, its buttons are reached only through the hit tests in dispatchClickAt.
			panelParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE 
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN 
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
					PixelFormat.TRANSLUCENT);
			
			setupPanelButtons();
			
			paint = new Paint();
			paint.setColor(Color.rgb(238, 201, 0));
			paint.setStrokeWidth(3);
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);	
    	}
	    // Binds on every call; the result arrives through HeadMouseServiceConnection. The package
	    // makes the intent explicit, as hosts that refuse implicit service intents require.
	    bindService(new Intent(IHeadMouseService.class.getName()).setPackage(getPackageName()), 
	    		connection, Context.BIND_AUTO_CREATE);	    

	    // Runs on each call and replaces cursorBitmap; onDestroy recycles whichever bitmap is
	    // current then.
	    cursorBitmap = BitmapFactory.decodeResource(
	    		this.getResources(), R.drawable.cursor);
    }
    
	/**
	 * Reads the resources and preferences needed before the service connects, starts listening for
	 * accessibility state changes and registers the broadcast receiver. onDestroy undoes the last
	 * two.
	 */
	@Override
    public void onCreate() {
    	super.onCreate();  	
    	
    	Resources r = getResources();
    	// scrollRectSize is converted from dp to pixels. Example: a value of 48 at density 2.0
    	// gives 96 px.
    	scrollRectSize = TypedValue.applyDimension(
    			TypedValue.COMPLEX_UNIT_DIP, 
    			r.getInteger(R.integer.scroll_rect_size), 
    			r.getDisplayMetrics());
    	// The homing radius is taken as a raw integer, with no dp conversion.
    	homingCircleRadius = r.getInteger(R.integer.homing_circle_radius);
    	
    	am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    	am.addAccessibilityStateChangeListener(stateListener);
    	
		final SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(this);
		// Read once, with a default of true. attachOverlay uses it to decide whether to register
		// mirrorListener.
		showFacePreview = prefs.getBoolean("show_face_preview", true);

		registerReceiver(stateReceiver, intentFilter);
    }
		
	/**
	 * A RemoteException in tearDown is reported and does not stop the unbinding, bitmap recycling
	 * and unregistering that follow.
	 */
	@Override
    public void onDestroy() {
		Log.d("HMP1","onDestroy");
		try {
			tearDown();
		} catch (RemoteException re) {
			BugReport.report(re);
		}
	    // Cleared before unbinding. The connection is unbound even if tearDown failed.
	    headMouseService = null;
	    unbindService(connection);
	    if (cursorBitmap != null)
	    	cursorBitmap.recycle();

	    unregisterReceiver(stateReceiver);
	    am.removeAccessibilityStateChangeListener(stateListener);
    	super.onDestroy();
    }
	
	/**
	 * Final and assigned in the constructor. Java allows the declaration to appear after the
	 * constructor that assigns it.
	 */
	private final IntentFilter intentFilter;

}
