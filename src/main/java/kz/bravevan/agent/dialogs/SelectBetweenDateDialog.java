/*
 * Shows two date pickers and returns the chosen range. afterViews applies optional labels from int
 * extras, select puts a start date and an exclusive end date on the intent as the result and
 * finishes, and cancel finishes without a result.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.utils.Formats;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_select_between_date)
public class SelectBetweenDateDialog extends BaseActivity {

	@ViewById(R.id.dialog_title)
	TextView mTitleView;

	@ViewById(R.id.dialog_select)
	Button mOkButtonView;

	@ViewById(R.id.dialog_start_date_title)
	TextView mStartTitleView;

	@ViewById(R.id.dialog_end_date_title)
	TextView mEndTitleView;

	@ViewById(R.id.dialog_start_date_picker)
	DatePicker mStartDatePicker;

	@ViewById(R.id.dialog_end_date_picker)
	DatePicker mEndDatePicker;

	/**
	 * All four int extras are passed to setText(int), so they are string resource ids, not dates;
	 * 0 means none was given and leaves the layout's own text.
	 */
	@Extra("mTitleRes")
	int mTitleRes;
	@Extra("mFirstDate")
	int mFirstDate;
	@Extra("mSecondDate")
	int mSecondDate;
	@Extra("mOkButton")
	int mOkButton;

	public static final String SELECT_DATE_START_DIALOG_RESULT = "SELECT_DATE_START_DIALOG_RESULT";
	public static final String SELECT_DATE_END_DIALOG_RESULT = "SELECT_DATE_END_DIALOG_RESULT";

	@AfterViews
	public void afterViews() {
		if (mTitleRes != 0) {
			mTitleView.setText(mTitleRes);
		}
		if (mOkButton != 0) {
			mOkButtonView.setText(mOkButton);
		}
		if (mFirstDate != 0) {
			// The date label views are made visible only when a label id is supplied.
			mStartTitleView.setText(mFirstDate);
			mStartTitleView.setVisibility(View.VISIBLE);
		}
		if (mSecondDate != 0) {
			mEndTitleView.setText(mSecondDate);
			mEndTitleView.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.dialog_select)
	public void select(View view) {
		// The launching intent is reused as the result, so the caller gets its own extras back
		// along with the two dates.
		Intent intent = getIntent();
		// Date is Serializable, so the caller reads both values back with getSerializableExtra.
		intent.putExtra(SELECT_DATE_START_DIALOG_RESULT, getStartDate());
		intent.putExtra(SELECT_DATE_END_DIALOG_RESULT, getEndDate());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Click(R.id.dialog_cancel)
	public void cancel(View view) {
		// There is no setResult call, so the caller gets RESULT_CANCELED and no dates.
		finish();
	}

	private Date getStartDate() {
		return Formats.clearDate(getCalendar(mStartDatePicker).getTime());
	}

	private Date getEndDate() {
		// the end date is exclusive: start of the day after the picked one
		Calendar calendar = getCalendar(mEndDatePicker);
		// For example, picking day 5 as the end yields the start of day 6, so a range from day 3
		// to day 5 includes all of day 5.
		calendar.add(Calendar.DATE, 1);
		return Formats.clearDate(calendar.getTime());
	}

}
