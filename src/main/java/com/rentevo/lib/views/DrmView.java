/*
 * Builds, entirely in code, a full-screen consent and confirmation screen that starts invisible.
 * The constructor stacks children in a FrameLayout: the SMS yes/no panel, the OK message panel and
 * the terms panel, then a header image and logo above them. It gives the root, panels and text
 * views fixed ids, so they can be found by id to be shown and filled. On the terms panel a
 * checkbox switches between the real accept button and a blocking overlay; accepting stores the
 * consent and runs ProfileSenderV9 with "0". The SMS panel's yes runs it with "1", and its no and
 * the OK panel send message 18 to GvMessageManager.
 */
package com.rentevo.lib.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.nexus2.v9.ProfileSenderV9;

public class DrmView extends FrameLayout {
	/**
	 * These public ids are set with setId on the root (100), the three panels (101–103) and the
	 * two message text views (105, 106).
	 */
	public static int CERTIFIY_MAIN_LAYOUT = 100;
	public static int CERTIFIY_SELECT_LAYOUT = 101;
	public static int CERTIFIY_MESSAGE_OK_LAYOUT = 102;
	public static int CERTIFIY_MESSAGE_YES_NO_LAYOUT = 103;
	public static int CERTIFIY_MESSAGE_INFO_TEXT_VIEW = 105;
	public static int CERTIFIY_MESSAGE_SMS_TEXT_VIEW = 106;
	
	
    /**
     * Children are drawn in the order they are added, so the panels added by the helpers sit below
     * the header image and logo added last. The root is clickable, so while it is visible it takes
     * touches instead of letting them through to views beneath.
     */
    public DrmView(final Context context) {
		super(context);
		
		FrameLayout.LayoutParams plParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		plParam.gravity = Gravity.LEFT | Gravity.TOP;
		
		this.setId(CERTIFIY_MAIN_LAYOUT);
		this.setVisibility(View.INVISIBLE);
		this.setClickable(true);
		this.setFocusableInTouchMode(true);
		this.setPadding(0, 0, 0, 0);
		this.setBackgroundColor(0xffd0dc00);
		
		ImageView topImage = new ImageView(context);
		// The header is 67dp tall; the terms panel's 69dp top padding keeps its content just below
		// it.
		topImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(67)));
		topImage.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_bg"));
		
		ImageView topLogo = new ImageView(context);
		FrameLayout.LayoutParams apparam = new FrameLayout.LayoutParams(getPxFromDip(215), getPxFromDip(60));
		apparam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		topLogo.setLayoutParams(apparam);
		topLogo.setImageDrawable(GvDataManager.shared().getDrawable("auth_ci"));
		
		WebView wvLogo = new WebView(context);
		
		// This call order sets stacking: SMS panel at the bottom, then the message panel, then the
		// full-screen terms panel, which covers the two smaller panels while it is visible.
		setSmsMessageView(context);
		setMessageView(context);
		setDrmView(context);
		
		this.addView(topImage);
		this.addView(topLogo);
	}
	
	
	/**
	 * Builds the full-screen terms panel (id 101): title image, notice text, terms web page, agree
	 * checkbox, accept button area and a version label, stacked vertically.
	 */
	private void setDrmView(final Context context) {
		LinearLayout drmView = new LinearLayout(context);
		drmView.setId(CERTIFIY_SELECT_LAYOUT);
		LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		drmView.setPadding(getPxFromDip(14), getPxFromDip(69), getPxFromDip(14), getPxFromDip(8));
		drmView.setOrientation(LinearLayout.VERTICAL);
		drmView.setBackgroundColor(0xffa9a9a9);
		
		
		FrameLayout title = new FrameLayout(context);
		ImageView drmTitle = new ImageView(context);
		LayoutParams paramsprintTitle = new FrameLayout.LayoutParams(getPxFromDip(195), getPxFromDip(22));
		paramsprintTitle.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		drmTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		drmTitle.setLayoutParams(paramsprintTitle);
		drmTitle.setImageDrawable(GvDataManager.shared().getDrawable("auth_tit"));

		title.addView(drmTitle);
		drmView.addView(title);

		TextView drmText = new TextView(context);
		FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		drmText.setPadding(getPxFromDip(13), getPxFromDip(1), 0, getPxFromDip(5));
		drmText.setText("원활한 게임 이용을 위해서 개인정보 수집 및 이용 안내에 동의해 주세요.");
		drmText.setTextColor(Color.BLACK);
		// Size is computed as pixels from dp, so it scales with screen density but not with the
		// user's font scale.
		drmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(8));
		
		drmText.setLayoutParams(paramsText);
		drmView.addView(drmText);

		WebView drmWebView = new WebView(context);
		LinearLayout.LayoutParams paramsWebView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the web view take whatever height is left after the fixed-height rows.
		paramsWebView.weight = 1;
		drmWebView.setBackgroundColor(0xffa2a2a2);
		// Loads the terms page bundled in the app's assets folder.
		drmWebView.loadUrl("file:///android_asset/auth_terms.html");

		drmView.addView(drmWebView, paramsWebView);

		CheckBox mCertiCheckBox = new CheckBox(context);
		mCertiCheckBox.setTextColor(0xff121212);
		mCertiCheckBox.setText("동의합니다.");
		mCertiCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(8));
		drmView.addView(mCertiCheckBox);

		FrameLayout buttonGroup = new FrameLayout(context);

		// The accept button is enabled from the start, but the overlay added after it in the same
		// FrameLayout lies on top and takes its clicks until the checkbox is ticked.
		final ImageButton certiButtonYes = new ImageButton(context);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(getPxFromDip(180), getPxFromDip(40));
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		certiButtonYes.setScaleType(ImageView.ScaleType.FIT_XY);
		certiButtonYes.setLayoutParams(buttonParams);
		
		Drawable normalDrawable = GvDataManager.shared().getDrawable("btt_normal");
		Drawable touchDrawable = GvDataManager.shared().getDrawable("btt_touch");

		StateListDrawable stateListDrawable = new StateListDrawable();
		// StateListDrawable uses the first matching state, so pressed must come first; the empty
		// set matches every state and would always win if listed first.
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, touchDrawable);
		stateListDrawable.addState(new int[] {}, normalDrawable);
		certiButtonYes.setBackgroundDrawable(stateListDrawable);
		
		certiButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is stored before the profile send starts.
				GvProfileData.setAcceptTerms(context, true);
				
				ProfileSenderV9 profileSender = new ProfileSenderV9();
				profileSender.setProfileData(context);
				// Runs the sender with "0"; the SMS panel's yes button passes "1".
				profileSender.execute("0");
			}
		});
		
		// Reuses buttonParams so it exactly covers the accept button.
		final ImageButton certiButtonYesDisable = new ImageButton(context);
		certiButtonYesDisable.setScaleType(ImageView.ScaleType.FIT_XY);
		certiButtonYesDisable.setLayoutParams(buttonParams);
		certiButtonYesDisable.setBackgroundDrawable(GvDataManager.shared().getDrawable("btt_disable"));
		certiButtonYesDisable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only shows a reminder dialog asking for consent; its OK button does nothing
				// except close it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("약관 동의");
				builder.setMessage("개인정보 수집 및 이용안내에 동의해 주세요");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
		});
		
		buttonGroup.addView(certiButtonYes);
		// Added after the real button, so it is drawn on top and receives clicks first.
		buttonGroup.addView(certiButtonYesDisable);

		drmView.addView(buttonGroup);

		mCertiCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticking hides the overlay so clicks reach the accept button; unticking disables
				// the button and puts the overlay back.
				if ( ((CheckBox)v).isChecked() ) {
					certiButtonYes.setEnabled(true);

					certiButtonYesDisable.setVisibility(View.INVISIBLE);
				} else {
					certiButtonYes.setEnabled(false);
					certiButtonYesDisable.setVisibility(View.VISIBLE);
				}
			}
		});

		TextView copyrightTxt = new TextView(context);
		copyrightTxt.setText("V9");
		copyrightTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(7));
		copyrightTxt.setTextColor(0xff444444);
		
		FrameLayout.LayoutParams copyrightParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		copyrightParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		copyrightTxt.setLayoutParams(copyrightParams);
		drmView.addView(copyrightTxt);
		
		// Added with full-screen params as the last panel, so it sits above the two message
		// panels.
		this.addView(drmView, lpMain);
	}
	
	/**
	 * Builds the 280x240dp centered OK panel (id 102). It starts invisible, and its text view (id
	 * 105) is empty until something fills it.
	 */
	private void setMessageView(final Context context) {
		LinearLayout messageView = new LinearLayout(context);
		messageView.setId(CERTIFIY_MESSAGE_OK_LAYOUT);
		LayoutParams paramsmessageView = new FrameLayout.LayoutParams(getPxFromDip(280), getPxFromDip(240));
		paramsmessageView.gravity = Gravity.CENTER;
		messageView.setOrientation(LinearLayout.VERTICAL);
		messageView.setBackgroundColor(0xffa9a9a9);
		messageView.setVisibility(View.INVISIBLE);
		
		FrameLayout messageViewtopBackground = new FrameLayout(context);
		messageViewtopBackground.setBackgroundColor(0xff9dc915);
		messageViewtopBackground.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(30)));
		TextView messageViewTitle = new TextView(context);
		FrameLayout.LayoutParams paramsPlayText = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPlayText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		messageViewTitle.setLayoutParams(paramsPlayText);
		messageViewTitle.setText("인증");
		messageViewTitle.setTextColor(Color.BLACK);
		messageViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(12));
		messageViewtopBackground.addView(messageViewTitle);
		messageView.addView(messageViewtopBackground);

		FrameLayout messageViewBody = new FrameLayout(context);
		messageViewBody.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		messageViewBody.setBackgroundColor(0xfff5f5f5);

		TextView certiTextView = new TextView(context);
		FrameLayout.LayoutParams paramsmessageViewText = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsmessageViewText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		certiTextView.setLayoutParams(paramsmessageViewText);
		certiTextView.setId(CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
		certiTextView.setTextColor(0xff121212);
		certiTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(10));
		certiTextView.setBackgroundColor(0xfff5f5f5);
		certiTextView.setPadding(getPxFromDip(8), 0, getPxFromDip(5), 0);
		messageViewBody.addView(certiTextView);

		LinearLayout.LayoutParams boxParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 makes the body fill the space between the 30dp title bar and the 50dp button
		// row.
		boxParam.weight = 1;

		messageView.addView(messageViewBody, boxParam);

		FrameLayout messageViewBottomButton = new FrameLayout(context);
		messageViewBottomButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(50)));

		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(getPxFromDip(200), getPxFromDip(40));
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

		Button certiButtonYes = new Button(context);
		certiButtonYes.setLayoutParams(buttonParams);
		certiButtonYes.setText("OK");
		certiButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends message 18 with no object and zero arguments, the same call as the SMS
				// panel's no button.
				GvMessageManager.shared().sendMessage(18, null, 0, 0);
			}
		});
		
		messageViewBottomButton.addView(certiButtonYes);
		
		messageView.addView(messageViewBottomButton);
		
		this.addView(messageView, paramsmessageView);
	}
	
	
	/**
	 * Builds the 280x240dp centered yes/no panel (id 103), laid out like the OK panel. Its text
	 * view has id 106, and it starts invisible.
	 */
	private void setSmsMessageView(final Context context) {		
		LinearLayout smsMessageView = new LinearLayout(context);
		smsMessageView.setId(CERTIFIY_MESSAGE_YES_NO_LAYOUT);
		LayoutParams paramsmessageView = new FrameLayout.LayoutParams(getPxFromDip(280), getPxFromDip(240));
		paramsmessageView.gravity = Gravity.CENTER;
		smsMessageView.setOrientation(LinearLayout.VERTICAL);
		smsMessageView.setBackgroundColor(0xffa9a9a9);
		smsMessageView.setVisibility(View.INVISIBLE);
		
		FrameLayout messageViewtopBackground = new FrameLayout(context);
		messageViewtopBackground.setBackgroundColor(0xff9dc915);
		messageViewtopBackground.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(30)));
		TextView messageViewTitle = new TextView(context);
		FrameLayout.LayoutParams paramsPlayText = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPlayText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		messageViewTitle.setLayoutParams(paramsPlayText);
		messageViewTitle.setText("인증");
		messageViewTitle.setTextColor(Color.BLACK);
		messageViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(12));
		messageViewtopBackground.addView(messageViewTitle);
		smsMessageView.addView(messageViewtopBackground);

		FrameLayout smsMessageViewBody = new FrameLayout(context);
		smsMessageViewBody.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		smsMessageViewBody.setBackgroundColor(0xfff5f5f5);
	
		FrameLayout.LayoutParams paramsmessageViewText = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsmessageViewText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		TextView messageViewText = new TextView(context);
		messageViewText.setLayoutParams(paramsmessageViewText);
		messageViewText.setId(CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
		messageViewText.setTextColor(0xff121212);
		messageViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(10));
		messageViewText.setBackgroundColor(0xfff5f5f5);
		messageViewText.setPadding(getPxFromDip(8), 0, getPxFromDip(5), 0);
		smsMessageViewBody.addView(messageViewText);

		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		bodyParams.weight = 1;

		smsMessageView.addView(smsMessageViewBody, bodyParams);
		
		LinearLayout smsMessageViewBottomButton = new LinearLayout(context);
		smsMessageViewBottomButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(50)));
		smsMessageViewBottomButton.setOrientation(LinearLayout.HORIZONTAL);
		
		// Zero width with weight 1 splits the row equally between the two buttons.
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(0,	LinearLayout.LayoutParams.FILL_PARENT);
		buttonParam.weight = 1;
		
		Button certiButtonYes = new Button(context);
		certiButtonYes.setLayoutParams(buttonParam);
		certiButtonYes.setText("예");
		certiButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileSenderV9 profileSender = new ProfileSenderV9();
				profileSender.setProfileData(context);
				// Runs the profile sender with "1", unlike the "0" used by the terms accept
				// button.
				profileSender.execute("1");
			}
		});
		
		Button certiButtonNo = new Button(context);
		certiButtonNo.setLayoutParams(buttonParam);
		certiButtonNo.setText("아니오");
		certiButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GvMessageManager.shared().sendMessage(18, null, 0, 0);
			}
		});
		
		// No is added first, so it sits to the left of yes.
		smsMessageViewBottomButton.addView(certiButtonNo);
		smsMessageViewBottomButton.addView(certiButtonYes);
		smsMessageView.addView(smsMessageViewBottomButton);
		this.addView(smsMessageView, paramsmessageView);
	}


	/**
	 * Converts dp to pixels for the current display density, e.g. 67dp at density 2.0 gives 134.
	 * The float is truncated, so 7dp at 1.5 (10.5) gives 10.
	 */
	public int getPxFromDip(int dip){
		Resources r = getResources();
		 
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}
}
