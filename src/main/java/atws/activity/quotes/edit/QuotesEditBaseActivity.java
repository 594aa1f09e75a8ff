/*
 * Lets the user reorder the rows of a quotes page by dragging and mark rows with checkboxes, then
 * returns the titles of the unchecked rows to the caller. The inner list view turns touches into a
 * drag. A touch on a row's rearrange handle, or a long press elsewhere, arms the drag, and the
 * next touch event snapshots the row into a floating window image. Moves then update the image, a
 * gap and auto-scroll, and lifting the finger moves the item in the adapter's list. The activity
 * keeps the original order to detect changes and saves order and checks across recreation. On back
 * it asks to save, saves, or just closes.
 */
package atws.activity.quotes.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.quotes.edit.EditableRow;
import atws.shared.resources.StringResources;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.RowAdapterItems;
import atws.shared.ui.table.TableAdapter;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import data.table.TableRow;

import java.util.ArrayList;

public abstract class QuotesEditBaseActivity<RowType extends TableRow> extends BaseActivity {
	/**
	 * Sole content view, created in onCreateContent; item clicks toggle row checks through it.
	 */
	private DragReorderListView listView;

	/**
	 * Closes with RESULT_OK but no intent, so unlike saveAction the caller gets no
	 * modified-content extra.
	 */
	protected Runnable cancelAction = new Runnable() {
		@Override
        public void run() {
			setResult(Activity.RESULT_OK);
			finish();
		}
	};
	
	/**
	 * Saves by returning the titles of the unchecked rows through launchIntent.
	 */
	private Runnable saveAction = new Runnable() {
		@Override
        public void run() {
			launchIntent(null);
		}
	};

	/**
	 * Row titles as they stood when the editor opened. hasUnsavedChanges and hasChangedItems
	 * compare current titles against it index by index. It is also written to the state bundle so
	 * the comparison survives recreation.
	 */
	private String[] m_originalOrder;
	/**
	 * Theme colors read once in onCreateContent; applyHeaderTheme switches between these sets, and
	 * m_headerBgColor backs the floating drag image.
	 */
	private int m_accentColor;
	private int m_titleBgColor;
	private int m_titleFgColor;
	private int m_toolNavIconColor;
	private int m_titleNavTextColor;
	private int m_primaryTextColor;
	private int m_headerBgColor;

	/**
	 * List view that handles the drag gesture itself. During a drag, dropPosition keeps the
	 * adapter position where the drag began, while fromPosition follows the row the dragged image
	 * currently points at. Both are passed to dropRow in that order on release.
	 */
	private class DragReorderListView extends ListView {
	    private View dragView;
	    private Bitmap m_dragBitmap;
	    private int fromPosition;
	    private int dropPosition;
	    /**
	     * Finger distance from the grabbed row's top, used to place the floating image so the row
	     * stays under the finger.
	     */
	    private int grabOffsetY;
	    /**
	     * Finger distance to the grabbed row's bottom, used to test the drop target at the image's
	     * lower edge.
	     */
	    private int grabOffsetBottom;
	    /**
	     * Offset between screen and list coordinates (rawY minus y), needed because the floating
	     * image is positioned in window coordinates.
	     */
	    private int dragOffsetY;
	    private WindowManager.LayoutParams dragLayoutParams;
	    private WindowManager windowManager;
	    /**
	     * Scratch rectangle shared by isOnRearrangeHandle and pointToRowPosition; each call
	     * overwrites it.
	     */
	    private Rect hitRect = new Rect();
	    private int listHeight;

	    /**
	     * Set when a drag is armed; the next touch event calls startDrag, which clears it.
	     */
	    private boolean m_startDrag = false;
	    private int m_downX;
	    private int m_downY;
	    private int m_downRawY;
	    /**
	     * Auto-scroll starts when the finger goes above upperScrollBound or below
	     * lowerScrollBound, in list coordinates.
	     */
	    private int upperScrollBound;
	    private int lowerScrollBound;
	    /**
	     * Arms a drag after the long-press timeout unless the finger moved beyond touch slop or
	     * lifted first.
	     */
	    private Runnable m_longPressRunnable = new Runnable() {
			@Override
	        public void run() {
	            m_startDrag = true;
	        }
	    };
	    private final int touchSlop;
	    private final Handler handler;

	    public DragReorderListView(Context context) {
	        super(context);
	        setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
	        setAdapter(QuotesEditBaseActivity.this.getAdapter());
	        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	        handler = new Handler();
	    }
	
	    /**
	     * Receives the coordinates of the ACTION_DOWN that armed the drag, not those of the
	     * current event. If no row lies at that point, nothing is shown and the drag is only
	     * disarmed.
	     */
	    private void startDrag(int x, int y, int rawY) {
	        int position  = pointToPosition(x, y);
	        if (position != ListView.INVALID_POSITION) {
	            ViewGroup view = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
	            grabOffsetY = y - view.getTop();
	            grabOffsetBottom = view.getBottom() - y;
	            dragOffsetY = rawY - y;
	            view.setDrawingCacheEnabled(true);

	            // drop any stale cache so the snapshot shows the current row
	            view.destroyDrawingCache();

	            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
	            showDragImage(bitmap, y);

	            fromPosition = position;
	            dropPosition = fromPosition;

	            listHeight = getHeight();
	            // Auto-scroll zones are the top and bottom thirds, widened so the starting touch
	            // is never already inside one. With height 900 and slop 24, a start at y=100 gives
	            // an upperScrollBound of 76 instead of 300, and updateScrollBounds restores 300
	            // once the finger reaches the middle band.
	            int quarter = listHeight / 3;
	            if (y - touchSlop < quarter) {
	                upperScrollBound = y - touchSlop;
	            } else {
	                upperScrollBound = quarter;
	            }
	            if (y + touchSlop > listHeight * 2 / 3) {
	                lowerScrollBound = y + touchSlop;
	            } else {
	                lowerScrollBound = listHeight * 2 / 3;
	            }
	        }
	        // Cleared even when no row was found, so a miss is not retried on every later event.
	        m_startDrag = false;
	    }

	    /**
	     * Only x is tested, against the handle's horizontal extent, so a touch anywhere in the
	     * handle's column counts. Rows without the handle view never start a drag this way.
	     */
	    protected boolean isOnRearrangeHandle(ViewGroup row, int x, int y) {
	    	View rearrange = row.findViewById(R.id.ImageButtonRearrange);
	    	if (rearrange != null) {
	    		rearrange.getHitRect(hitRect);
	    	}
	        return rearrange != null && x < hitRect.right && x > hitRect.left;
	    }
	    
	    /**
	     * If the finger ended below every row, the target is invalid and becomes the list end: the
	     * count minus header and footer views. When the last item is a hidden placeholder, a
	     * target at or past its index is pulled back by one so the moved row lands before it. For
	     * example, with five items and the last one hidden, a target of 4 becomes 3.
	     */
	    protected void dropRow(int fromPosition, int dropPosition) {
	        ArrayList<RowType> list = QuotesEditBaseActivity.this.getAdapter().getItems();
        	int sz = list.size() - 1;
        	boolean noData = list.get(sz).isHidden();
	    	int toPosition;
		    if (dropPosition == ListView.INVALID_POSITION) {
	            toPosition = getCount() - getFooterViewsCount() - getHeaderViewsCount();
	        } else {
	        	toPosition = dropPosition;
	        }
	        
			if (noData && toPosition >= sz) {
				toPosition--;
			}
	        
			TableAdapter.moveItem(list, fromPosition, toPosition);
	        QuotesEditBaseActivity.this.getAdapter().refresh();
	    }
	    
	    /**
	     * Hook called each time the target row changes during a drag, before fromPosition is
	     * updated; empty here.
	     */
	    protected void onDragStep(int fromPosition, int dropPosition) {
	    }

	    /**
	     * Flips the check on the clicked row, lets the activity react through onItemsUpdated, then
	     * redraws the list. The row must be a RowAdapterItems.SelectableRow for the cast.
	     */
	    protected void toggleRowSelection(int position) {
	    	RowAdapterItems.SelectableRow row = (RowAdapterItems.SelectableRow)QuotesEditBaseActivity.this.getAdapter().getRowAt(position);
	    	row.setChecked(!row.isChecked());
			QuotesEditBaseActivity.this.onItemsUpdated();
	    	QuotesEditBaseActivity.this.getAdapter().notifyDataSetChanged();
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        final int action = ev.getAction();
	        int x = (int)ev.getX();
	        int y = (int)ev.getY();

	        // Starts a pending drag on the first event after it was armed, so that same event is
	        // already handled as part of the drag below.
	        if (m_startDrag) {
	            startDrag(m_downX, m_downY, m_downRawY);
	        }

	        boolean done;
	        if (dragView != null)  {
	            switch (action) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_MOVE:
	                    moveDragImage(x, y);
	                    int newPosition = getDropTargetPosition(y);

	                    // An invalid target is ignored on DOWN but accepted on MOVE, where it
	                    // records a drop below the last row.
	                    if (newPosition >= 0 || action == MotionEvent.ACTION_MOVE)  {
	                        if (action == MotionEvent.ACTION_DOWN || newPosition != fromPosition) {
	                            onDragStep(fromPosition, newPosition);
	                            // fromPosition now tracks the latest target, which dropRow later
	                            // receives as the drop position.
	                            fromPosition = newPosition;
	                            updateRowVisibility();
	                        }

	                        updateScrollBounds(y);

	                        int scroll;
	                        // Scrolls 4 px per event just past a bound and 16 px in the outer half
	                        // of the zone. With height 900 and lowerScrollBound 600, a finger at
	                        // 800 is beyond (600+900)/2 = 750, so the list scrolls 16.
	                        if (y > lowerScrollBound)  {
	                            scroll = (y > (lowerScrollBound + listHeight) / 2 ? 16 : 4);
	                        } else if (y < upperScrollBound) {
	                            scroll = (y < upperScrollBound / 2 ? -16 : -4);
	                        } else {
	                            scroll = 0;
	                        }

	                        if (scroll != 0)  {
	                            // Scrolls by re-anchoring the row at the list's vertical middle,
	                            // trying a point a little lower if the middle falls on a divider.
	                            // A positive scroll moves that row up, bringing later rows into
	                            // view.
	                            int position = pointToPosition(0, listHeight / 2);
	                            if (position == ListView.INVALID_POSITION)  {
	                                position = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
	                            }
	                            View view = getChildAt(position - getFirstVisiblePosition());
	                            if (view != null)  {
	                                setSelectionFromTop(position, view.getTop() - scroll);
	                            }
	                        }
	                    }
	                    break;
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                    removeDragImage();
	                    // dropPosition holds the start row and fromPosition the last target.
	                    // Visibilities are reset only after the adapter has been refreshed.
	                    dropRow(dropPosition, fromPosition);
	                    restoreRowVisibility();
	                    break;
	            }
	            
	            // While dragging, the list receives a cancel instead, so it neither scrolls itself
	            // nor fires an item click for the gesture.
	            ev.setAction(MotionEvent.ACTION_CANCEL);
	            done = super.onTouchEvent(ev);
	        }  else  {
	            if (ev.getAction() == MotionEvent.ACTION_DOWN)  {
	                int position = pointToPosition(x, y);
	                if (position != ListView.INVALID_POSITION)  {
	                    int childPosition = position - getFirstVisiblePosition();
	                    ViewGroup selectedView = (ViewGroup) getChildAt(childPosition);
	                    if (isOnRearrangeHandle(selectedView, x, y))  {
	                        m_startDrag = true;
	                    } else {
	                        // Touches away from the handle need a long press before a drag can
	                        // start.
	                        handler.postDelayed(m_longPressRunnable, ViewConfiguration.getLongPressTimeout());
	                    }
	                }
	                // Kept for startDrag and for the slop check that cancels the long press.
	                m_downX = x;
	                m_downY = y;
	                m_downRawY = (int)ev.getRawY();
	            }
	            if (ev.getAction() == MotionEvent.ACTION_MOVE)  {
	                if (Math.abs(x - m_downX) > touchSlop || Math.abs(y - m_downY) > touchSlop)  {
	                    handler.removeCallbacks(m_longPressRunnable);
	                }
	            }
	            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)  {
	                handler.removeCallbacks(m_longPressRunnable);
	            }

	            done = super.onTouchEvent(ev);
	        }
		
	        return done;
	    }

	    private void showDragImage(Bitmap bitmap, int y) {
	        Context context = getContext();
	
	        dragLayoutParams = new WindowManager.LayoutParams();
	        dragLayoutParams.gravity = Gravity.TOP;
	        dragLayoutParams.x = 0;
	        // Puts the image's top at the grabbed row's top in screen coordinates: finger y minus
	        // grab offset, plus the list-to-screen offset.
	        dragLayoutParams.y = y - grabOffsetY + dragOffsetY;  
	        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	        // Not touchable, so touches keep reaching the list under the image and continue to
	        // drive the drag.
	        dragLayoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
	        dragLayoutParams.windowAnimations = 0;

	        ImageView v = new ImageView(context);
	        v.setBackgroundColor(m_headerBgColor);
	        v.setImageBitmap(bitmap);
	        m_dragBitmap = bitmap;
	
	        // Literal service name equal to Context.WINDOW_SERVICE.
	        windowManager = (WindowManager)context.getSystemService("window");
	        windowManager.addView(v, dragLayoutParams);
	        dragView = v;
	    }
	
	    private void moveDragImage(int x, int y) {
	    	dragLayoutParams.y = y - grabOffsetY + dragOffsetY;
	    	windowManager.updateViewLayout(dragView, dragLayoutParams);
	    }
	
	    private void removeDragImage() {
        	WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
            windowManager.removeView(dragView);
            dragView = null;
    		if (m_dragBitmap != null) {
    			m_dragBitmap = null;
    		}
	    }
	    
	    /**
	     * After a drop, resets each visible child: hidden placeholder rows show FAKE_ROW, others
	     * show CONTENT, and any gap opened by updateRowVisibility is closed. When a child index is
	     * empty, one layout pass is forced first so rows rebound by the refresh are counted. The
	     * loop ends at the first index that is still empty.
	     */
	    private void restoreRowVisibility() {
	        int position  = 0;
	        for (;;) {
	        	View view = getChildAt(position);
	        	if (view == null)  {
	                layoutChildren();
	                view = getChildAt(position);
	                if (view == null)  {
	                    break;
	                }
	            }

	            boolean noData = QuotesEditBaseActivity.this.getAdapter().getRowAt(position + getFirstVisiblePosition()).isHidden();

	            View content = view.findViewById(R.id.CONTENT);
	            if (content != null) {
	            	content.setVisibility(noData ? View.GONE : View.VISIBLE);
	            }

	            content = view.findViewById(R.id.FAKE_ROW);
	            if (content != null) {
	            	content.setVisibility(noData ? View.VISIBLE : View.GONE);
	            }
	            
            	content = view.findViewById(R.id.ViewExpandableArea);
	            if (content != null) {
	            	content.setVisibility(View.GONE);
	            }
	            
	            position++;
	        }
	    }
	
	    /**
	     * Draws the drag preview on the visible children. The start row is INVISIBLE while the
	     * target equals it and GONE once the target moves away. The current target row shows its
	     * expandable area as the insertion gap, and placeholder rows apply the same visibility to
	     * FAKE_ROW instead of CONTENT.
	     */
	    private void updateRowVisibility() {
	    	int fromViewPosition = fromPosition - getFirstVisiblePosition();
	    	int dropPositionAdjusted = dropPosition - getFirstVisiblePosition();
	        View dropView = getChildAt(dropPositionAdjusted);
	        int position  = 0;
	        while (true) {
	        	View view = getChildAt(position);
	        	if (view == null)  {
	                break;
	            }

	            boolean noData = QuotesEditBaseActivity.this.getAdapter().getRowAt(position + getFirstVisiblePosition()).isHidden();
	            
	            int visibility = View.VISIBLE;
	            int expandVisibility = View.GONE;
	            if (view.equals(dropView))  {
	            	if (fromPosition == dropPosition) {
	        			visibility = View.INVISIBLE;
	        		} else {
	        			visibility = View.GONE;
	        		}
	            } else if (position == fromViewPosition) {
		            expandVisibility = View.VISIBLE;
	            }

	            View content = view.findViewById(R.id.CONTENT);
	            if (content != null) {
	            	content.setVisibility(noData ? View.GONE : visibility);
	            }
	            
	            content = view.findViewById(R.id.FAKE_ROW);
	            if (content != null) {
	            	content.setVisibility(noData ? visibility : View.GONE);
	            }

            	content = view.findViewById(R.id.ViewExpandableArea);
	            if (content != null) {
		            content.setVisibility(expandVisibility);
	            }
	            
	            position++;
	        }
	    }

	    /**
	     * Unlike pointToPosition, this also resolves points in the gap between rows. Children are
	     * scanned from the bottom, and a y below a row's bottom but above the last child's bottom
	     * maps to the next position. A y below the last child returns INVALID_POSITION.
	     */
	    private int pointToRowPosition(int x, int y) {
	        int firstPosition = getFirstVisiblePosition();
	        int bottom = -1;
	        int num = getChildCount() - 1;
	        
	        while(num >= 0) {
	            View view = getChildAt(num);
        		view.getHitRect(hitRect);
                if(bottom == -1) {
                    bottom = hitRect.bottom;
                }
                
                if (hitRect.contains(x, y)) {
                    return firstPosition + num;
                }  else if (y < bottom && y >hitRect.bottom) {
                    // point lies in the gap below this row
                    return firstPosition + num + 1;
                }

	            num--;
	        }
	        return ListView.INVALID_POSITION;
	    }
	
	    private int getDropTargetPosition(int y) {
	        // Tests 3 px inside the dragged image's bottom edge, so the target changes when that
	        // lower edge enters another row. A point above the list top maps to position 0.
	        int adjusted = y + grabOffsetBottom - 3;
	        if (adjusted >= 0) {
	            int position = pointToRowPosition(0, adjusted);
	            return position;
	        }
	        return 0;
	    }
	
	    /**
	     * Once the finger enters the middle band, the widened bounds from startDrag snap back to
	     * the thirds and are not widened again.
	     */
	    private void updateScrollBounds(int y) {
	        int quarter = listHeight / 3;
	        int threeQuarters = listHeight * 2 / 3;
	        if (y >= quarter) {
	            upperScrollBound = quarter;
	        }
	        if (y <= threeQuarters) {
	            lowerScrollBound = threeQuarters;
	        }
	    }
	}

	/**
	 * Unchecked cast: the caller picks the row type, and a row of another type fails at the
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public <R extends EditableRow> R getRow(int position) {
		TableAdapter<?> adapter = getAdapter();
		return (R)adapter.getRowAt(position);
	}	
	
	@Override
	protected boolean isTransparent() {
		return true;
	}

	@Override
    protected  boolean needsDrawer() {
		return true;
	}

	/**
	 * Must return a usable adapter by the time the list view is built in onCreateContent, because
	 * its constructor attaches it.
	 */
	protected abstract TableAdapter<RowType> getAdapter();
	protected boolean hasSelectAll() {
		return true;
	}
	/**
	 * Receives savedInstanceState, which is null on first launch even when page content came from
	 * the intent extras.
	 */
	protected abstract void restoreEditorState(Bundle state, String[] pageContent, boolean[] toDelete);
	protected abstract void onItemsUpdated();
	protected void setOriginalOrder(String[] array) {
		m_originalOrder = array;
	}
	/**
	 * Refreshes the adapter whenever the window regains focus, such as when a dialog over it
	 * closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			getAdapter().refresh();
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	protected int getContractView() {
		return R.string.EDIT;
	}

	@Override
	protected int getTitleLayoutId() {
		return R.layout.window_title_default_back;
	}

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SAVE_CHANGES = 4;
	
	/**
	 * Shared by the toolbar back button and the hardware back key. Unsaved changes lead to the
	 * save dialog, or straight to saving when canShowSaveDialog is false; otherwise the editor
	 * just closes.
	 */
	private void handleBackPressed()
    {
    	if(hasUnsavedChanges())
    	{
    		if (canShowSaveDialog()) {
    			showDialog(DIALOG_SAVE_CHANGES);
    		}
    		else {
    			saveAction.run();
    		}
    	}
    	else
    	{
    		cancelAction.run();
    	}
    }
    
    /**
     * Darkens the status bar relative to the toolbar by scaling the HSV value by 0.8. A value of
     * 1.0 becomes 0.8, with hue and saturation unchanged.
     */
    protected void applyTitleBarColor(int titleColor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(titleColor, hsv);
        final float SCALE = 0.8f;
        hsv[2] *= SCALE;
        setStatusBarColor(Color.HSVToColor(hsv));
    }

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
        // Saved state takes precedence over the launching intent's extras; both use the keys
        // written by onSaveStateGuarded.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        String[] pageContent = null;
        boolean[] toDelete = null;
        if (state != null) {
            pageContent = state.getStringArray("atws.form.quotes.quotesPageContent");
            toDelete = state.getBooleanArray("ITEMS_TO_DELETE");
            m_originalOrder = state.getStringArray("ITEMS_ORIGINAL_ORDER");
            // On first launch no original order is stored, so the incoming page content becomes
            // the baseline for change detection.
            if (m_originalOrder == null) {
            	m_originalOrder = pageContent;
            }
        }
        restoreEditorState(savedInstanceState, pageContent, toDelete);

        m_accentColor = ViewUtils.getThemeColor(this, R.attr.colorAccent);
        m_titleBgColor = ViewUtils.getThemeColor(this, R.attr.windowTitleBG);
        m_titleFgColor = ViewUtils.getThemeColor(this, R.attr.editor_title_fg);
        m_toolNavIconColor = ViewUtils.getThemeColor(this, R.attr.toolIconTint);
        m_titleNavTextColor = StringResources.getColor(R.color.primary_text_dark);
        m_primaryTextColor = ViewUtils.getThemeColor(this, R.attr.primary_text);
        m_headerBgColor = ViewUtils.getThemeColor(this, R.attr.table_header_bg);

        // Built after restoreEditorState because the constructor attaches getAdapter() to the
        // list.
        listView = new DragReorderListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	listView.toggleRowSelection(position);
            }
        });

        
        setContentView(listView);
        
        TwsToolbar toolbar = getToolbar();

        toolbar.setTitleText(StringResources.getString(getContractView()));

        toolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackPressed();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id)  {
	    switch (id) {
	    case DIALOG_SAVE_CHANGES:
	        return ActivityHelper.createSaveChangesDialog(
	        		this,
	        		StringResources.getString(R.string.SAVE_CHANGES),
	        		R.string.SAVE,
	        		R.string.DISCARD,
	                saveAction,
	                cancelAction);
	    default:
	    	return super.onCreateDialog(id);
	    }
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPressed();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	protected boolean canShowSaveDialog() {
		return true;
	}

	/**
	 * Stores the current order and checks plus the unchanged baseline, so a recreated editor
	 * restores both the edits and the change detection.
	 */
	@Override
	protected void onSaveStateGuarded(Bundle outState) {
		String[] pageContent = getRowTitles();
		boolean[] toDelete = getRowSelections();
		
		outState.putStringArray("atws.form.quotes.quotesPageContent", pageContent);
		outState.putBooleanArray("ITEMS_TO_DELETE", toDelete);
		outState.putStringArray("ITEMS_ORIGINAL_ORDER", m_originalOrder);
	}

	/**
	 * Titles in adapter order, paired index by index with getRowSelections.
	 */
	protected String[] getRowTitles() {
		int size = getAdapter().getCount();
		
        String[] pageContent = new String[size];
        for (int i = 0; i < size; i++) 
        {
        	EditableRow row = getRow(i);
			pageContent[i] = row.getTitle();
        }
	
        return pageContent;
	}
	
	protected boolean[] getRowSelections() {
		int size = getAdapter().getCount();
		
        boolean[] toDelete = new boolean[size];
        for (int i = 0; i < size; i++)
        {
        	EditableRow row = getRow(i);
			toDelete[i] = row.isChecked();
        }
	
        return toDelete;
	}

 	
	/**
	 * Walks the baseline length. A change is a checked row, a baseline title that differs from the
	 * current title at that index, or a baseline entry with no current row. Rows past the baseline
	 * are not inspected. With baseline [A,B,C] and current [B,A,C], index 0 already differs.
	 * Expects m_originalOrder to be set.
	 */
	protected boolean hasUnsavedChanges() {
		boolean res = false;
		
		int size = getAdapter().getCount();
		for (int i = 0; i < m_originalOrder.length; i++)
        {
        	EditableRow row = i >= size ? null : getRow(i);
        	if ((row != null && row.isChecked()) ||
        		(m_originalOrder[i] != null && (row == null || !m_originalOrder[i].equals(row.getTitle())))) {
        		
        		res = true;
        		break;
        	}
		}	
        return res;
	}
	
	/**
	 * Uses the accent palette when checkedRows is true and the normal title palette otherwise,
	 * keeping the status bar a darker shade of the toolbar background.
	 */
	protected void applyHeaderTheme(boolean checkedRows) {
		TwsToolbar toolbar = getToolbar();
		
		int bgColor = checkedRows ? m_accentColor : m_titleBgColor;
		
		toolbar.setBackgroundColor(bgColor);
		applyTitleBarColor(bgColor);
		toolbar.setTitleColor(checkedRows ? m_titleNavTextColor : m_primaryTextColor);

        int iconTint = checkedRows ? m_titleFgColor : m_toolNavIconColor; 
        toolbar.setNotificationTintColor(iconTint);

        toolbar.setNavigationTintColor(iconTint);
	}
	
	/**
	 * Like hasUnsavedChanges, but ignores checks and compares only indexes where a current row
	 * exists, so a shorter list alone does not count as a change.
	 */
	protected boolean hasChangedItems() {
		boolean res = false;
		
		int size = getAdapter().getCount();
		for (int i = 0; i < m_originalOrder.length; i++)
        {
        	EditableRow row = i >= size ? null : getRow(i);
        	if (row != null && m_originalOrder[i] != null && (row == null || !m_originalOrder[i].equals(row.getTitle()))) {

        		res = true;
        		break;
        	}
		}	
        return res;
	}

	/**
	 * The result holds the titles of unchecked rows in their current order, so checked rows are
	 * dropped: rows A (checked), B and C give [B, C]. A given intent is reused and returned with
	 * the extra added.
	 */
	protected void launchIntent(Intent intent) {
		int size = getAdapter().getCount();
    	ArrayList<String> newItems = new ArrayList<String>();
    	for (int i = 0; i < size; i++) {
    		if (!getRow(i).isChecked()) {
    			newItems.add(getRow(i).getTitle());
    		}
    	}
    	
    	String[] modified = (String[])newItems.toArray(new String[0]);
    	if (intent == null) {
    		intent = new Intent();
    	}
    	
    	intent.putExtra("atws.form.quotes.quotesPageContentModified", modified);
    	setResult(RESULT_OK, intent);

		finish();
	}
}
