/*
 * Help screen with two tab buttons, each storing its content panel in its view tag. Clicking a tab
 * deselects the previous one and hides its panel, then selects the clicked tab and shows its
 * panel. The screen opens on the OI tab with the operation panel visible and the normal panel
 * hidden.
 */
package com.elrotix.smartlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elrotix.smartlock.R;

public class HelpCenter extends Activity {

	private View selectedView;
	private View selectContextView;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.OIBtn:
			case R.id.FAQBtn:
				// Clicking the already selected tab hides its panel and shows it again, so the
				// result is unchanged.
				if (selectedView != null) {
					selectedView.setSelected(false);
					((View) selectedView.getTag()).setVisibility(View.GONE);
				}
				v.setSelected(true);
				((View) v.getTag()).setVisibility(View.VISIBLE);
				selectedView = v;
				break;
			case R.id.backBtn:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		selectContextView = findViewById(R.id.operation);
		selectContextView.setVisibility(View.VISIBLE);
		View normalView = findViewById(R.id.normal);
		normalView.setVisibility(View.GONE);
		selectedView = findViewById(R.id.OIBtn);
		selectedView.setSelected(true);
		selectedView.setOnClickListener(clickListener);
		// Links the OI tab to the operation panel so the click handler can find it.
		selectedView.setTag(selectContextView);
		View normal = findViewById(R.id.FAQBtn);
		normal.setOnClickListener(clickListener);
		normal.setTag(normalView);
		findViewById(R.id.backBtn).setOnClickListener(clickListener);
	}
}
