/*
 * Shows help text in a PopupWindow beside an anchor view, with an arrow pointing at the anchor.
 * show first runs preShow to configure the window. It then inflates a fresh layout picked by the
 * anchor's half of the screen and measures it at its natural size. From that size it derives the x
 * position, the arrow margin and the cap on the text height before placing the window. A
 * ShowListener, if set, hears of each show and of dismissals made through dismiss.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import lt.melmevio.learnguitarnotes.R;

public class HelpPopup {
	public static int heightOffset = 0;
	
	protected Drawable mBackgroundDrawable = null;
	protected View mView;
	protected WindowManager mWindowManager;
	protected PopupWindow mWindow;
	protected Context mContext;

	protected ShowListener showListener;
	private ImageView ivArrow;
	
	private TextView mHelpTextView;
	private String text;
	
	public HelpPopup(Context context, String text) {
		super(); 
		mContext = context;
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.text = text;
	}
	
	/**
	 * Each call inflates the layout again, so the arrow and text fields always refer to the layout
	 * now shown.
	 */
	public void show(View anchor) {
		preShow();
		
		Rect anchorRect = new Rect();
		anchor.getGlobalVisibleRect(anchorRect);
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		
		// anchors in the lower half of the screen get the popup above them
		boolean showAbove = anchorRect.top >= screenHeight/2f;
		initView(showAbove ? R.layout.help_popup_down : R.layout.help_popup_up);
		
		// Unspecified specs make the view report its natural size, and every position below uses
		// that size.
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		mView.measure(widthSpec, heightSpec);
		mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
		int xPos;
		int yPos;
		
		int rootHeight = mView.getMeasuredHeight(); 
		int rootWidth = mView.getMeasuredWidth();
		float arrowWidth = mContext.getResources().getDimension(R.dimen.arrowWidth);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) ivArrow.getLayoutParams();
		
		// Example on a 480 wide screen with a 200 wide popup: an anchor at left 300 would overflow
		// (500 > 480), so x becomes 280; an anchor at left 50 gives 50 - 100 < 0, so x is 50;
		// otherwise the popup centers on the anchor.
		if (anchorRect.left + rootWidth>screenWidth){ 
			xPos = screenWidth - rootWidth;
		}
		else if (anchorRect.left-rootWidth/2.f<0){
			xPos = anchorRect.left;	
		} 
		else { 
			xPos = (int) (anchorRect.centerX() - (rootWidth/2.f));
		}
		int arrowPadding = (int) (arrowWidth / 5f); 
		// A narrower anchor gets the arrow under its center: anchor center 100, x 50 and arrow
		// width 20 give a margin of 40, which puts the arrow's middle at 100. A wider anchor gets
		// the arrow at the popup's right or left edge, inset by a fifth of the arrow width.
		if (anchorRect.width() <= rootWidth){
			param.leftMargin = anchorRect.centerX() - xPos - (int)(arrowWidth / 2);
		}
		else if (anchorRect.centerX() > (xPos + rootWidth/2.f)){
			param.leftMargin = rootWidth - (int)arrowWidth - arrowPadding;
		}
		else {
			param.leftMargin  = arrowPadding;
		}
		Log.d("LGN", "HEIGHT "+rootHeight);
		
		// The text is capped to the space left beside the anchor. Above it, the popup is measured
		// again, so yPos comes from the capped height. Capped text scrolls through
		// ScrollingMovementMethod.
		if (showAbove){
			// rootHeight minus the text height is the height of the parts that are not text, so
			// the text may use the rest of the space above the anchor.
			mHelpTextView.setMaxHeight(anchorRect.top - (rootHeight - mHelpTextView.getMeasuredHeight()));
			mView.measure(widthSpec, heightSpec);
			yPos = anchorRect.top - mView.getMeasuredHeight();
		}
		else {
			yPos = anchorRect.bottom;
			mHelpTextView.setMaxHeight(screenHeight - anchorRect.bottom);
		}
		
		
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	private void initView(int layoutId) {
		LayoutInflater inflater =
			(LayoutInflater) mContext.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(layoutId, null);
		mWindow.setContentView(mView);

		mHelpTextView = (TextView)mView.findViewById(R.id.text);
		ivArrow = (ImageView)mView.findViewById(R.id.helpArrow);
		mHelpTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mHelpTextView.setSelected(true);
		mHelpTextView.setText(text);
		mHelpTextView.bringToFront();	
	}
	
	/**
	 * Both callbacks fire here, before the layout is inflated or positioned.
	 */
	protected void preShow() {
		if (showListener != null){
			showListener.onPreShow();
			showListener.onShow();
		}
 
		if (mBackgroundDrawable == null) {
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mWindow.setBackgroundDrawable(mBackgroundDrawable);
		} 
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}
	
	public void setBackgroundDrawable(Drawable background) {
		mBackgroundDrawable = background;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}
	
	/**
	 * onDismiss is reported only when the popup is closed through this method; other closings
	 * reach only a listener set with setOnDismissListener.
	 */
	public void dismiss() {
		mWindow.dismiss();
		if (showListener != null){
			showListener.onDismiss();	
		}
	}
	
	public void setShowListener(ShowListener listener){
		showListener = listener;
	}
	
	public interface ShowListener {
		public void onPreShow();
		public void onShow();
		public void onDismiss();
	}
}
