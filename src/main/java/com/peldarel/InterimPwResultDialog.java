/*
 * Shows one interim password record in a frameless dialog and lets the user share it as plain
 * text. getInstance stores the record and device type in static fields before the fragment is
 * built, and both initView and shareInterimPw read those fields later, so the last call to
 * getInstance decides what any open instance shows or shares. onCreateView inflates the layout and
 * calls initView, which binds the views, picks a start/end time layout or a duration/count layout
 * by device type, and fills in the record's text. Send builds the share text and then dismisses;
 * cancel only dismisses.
 */
package com.peldarel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixroto.activity.R;

public class InterimPwResultDialog extends DialogFragment implements View.OnClickListener {

    private TextView tv_interim_result_name;
    private TextView tv_interim_result_pw;
    private TextView tv_interim_result_timelong;
    private TextView tv_interim_result_timelong_tip;
    private TextView tv_interim_result_count;
    private TextView tv_interim_result_count_tip;
    private TextView tv_interim_result_create_time;
    private TextView tv_interim_result_start_time;
    private TextView tv_interim_result_endtime;
    private TextView tv_interim_result_start_time_tip;
    private TextView tv_interim_result_endtime_tip;
    private TextView tv_interim_result_create_time1;
    private TextView tv_interim_result_send;
    private TextView tv_interim_result_cancel;
    private View view;

    /**
     * Static rather than held in the fragment's arguments, so every instance of this dialog reads
     * the same two values.
     */
    private static InterimPwHistory pwHistory;
    private static String mDeviceType;

    /**
     * Must run before the dialog is shown, because initView and shareInterimPw read the static
     * values set here; a null history leaves the texts as inflated and makes send do nothing but
     * dismiss.
     */
    public static InterimPwResultDialog getInstance(InterimPwHistory history, String deviceType) {

        pwHistory = history;
        mDeviceType = deviceType;
        return new InterimPwResultDialog();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the back key cancel the dialog as well as the cancel view.
        setCancelable(true);
        // STYLE_NO_FRAME with theme 0 draws no frame around the layout, so only the layout's own
        // background shows.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is added as an ordinary embedded view, so the
        // sizing is skipped then.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            // Sizes the window to 90% of the screen in each direction; for a 1080x1920 display
            // that is 972x1728, with the casts dropping any fraction.
            window.setLayout((int)((double)dm.widthPixels*0.9), (int)((double)dm.heightPixels*0.9));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        view = inflater.inflate(R.layout.dialog_interimpw_result, container, false);
        initView();
        return view;
    }

    private void initView() {

        // initView needs view to be freshly inflated, so it has to run after the inflate in
        // onCreateView.
        tv_interim_result_name = (TextView) view.findViewById(R.id.tv_interim_result_name);
        tv_interim_result_pw = (TextView) view.findViewById(R.id.tv_interim_result_pw);
        tv_interim_result_timelong = (TextView) view.findViewById(R.id.tv_interim_result_timelong);
        tv_interim_result_timelong_tip = (TextView) view.findViewById(R.id.tv_interim_result_timelong_tip);
        tv_interim_result_count = (TextView) view.findViewById(R.id.tv_interim_result_count);
        tv_interim_result_count_tip = (TextView) view.findViewById(R.id.tv_interim_result_count_tip);
        tv_interim_result_create_time = (TextView) view.findViewById(R.id.tv_interim_result_create_time);
        tv_interim_result_start_time = (TextView) view.findViewById(R.id.tv_interim_result_start_time);
        tv_interim_result_endtime = (TextView) view.findViewById(R.id.tv_interim_result_endtime);
        tv_interim_result_start_time_tip = (TextView) view.findViewById(R.id.tv_interim_result_start_time_tip);
        tv_interim_result_endtime_tip = (TextView) view.findViewById(R.id.tv_interim_result_endtime_tip);

        tv_interim_result_send = (TextView) view.findViewById(R.id.tv_interim_result_send);
        tv_interim_result_send.setOnClickListener(this);
        tv_interim_result_cancel = (TextView) view.findViewById(R.id.tv_interim_result_cancel);
        tv_interim_result_cancel.setOnClickListener(this);

        // Device type 15067 uses a start/end time window instead of duration and count
        if ("15067".equals(mDeviceType)) {
            tv_interim_result_start_time.setVisibility(View.VISIBLE);
            tv_interim_result_start_time_tip.setVisibility(View.VISIBLE);
            tv_interim_result_endtime.setVisibility(View.VISIBLE);
            tv_interim_result_endtime_tip.setVisibility(View.VISIBLE);

            tv_interim_result_timelong.setVisibility(View.GONE);
            tv_interim_result_timelong_tip.setVisibility(View.GONE);
            tv_interim_result_count.setVisibility(View.GONE);
            tv_interim_result_count_tip.setVisibility(View.GONE);

        } else {
            tv_interim_result_start_time.setVisibility(View.GONE);
            tv_interim_result_start_time_tip.setVisibility(View.GONE);
            tv_interim_result_endtime.setVisibility(View.GONE);
            tv_interim_result_endtime_tip.setVisibility(View.GONE);

            tv_interim_result_timelong.setVisibility(View.VISIBLE);
            tv_interim_result_timelong_tip.setVisibility(View.VISIBLE);
            tv_interim_result_count.setVisibility(View.VISIBLE);
            tv_interim_result_count_tip.setVisibility(View.VISIBLE);
        }

        if (pwHistory != null) {
            tv_interim_result_name.setText(pwHistory.getName());
            tv_interim_result_pw.setText(pwHistory.getInterimPw());
            // The unit strings are appended straight after the number, with no separator.
            tv_interim_result_timelong.setText(pwHistory.getDuration() + getString(R.string.str_interim_pw_long_unit));
            tv_interim_result_count.setText(pwHistory.getValidCount() + getString(R.string.str_lock_interim_count_unit));
            // The creation time shows in both layouts, and the start and end texts are set even
            // while those views are hidden.
            tv_interim_result_create_time.setText(pwHistory.getTime());
            tv_interim_result_start_time.setText(pwHistory.getStartTime());
            tv_interim_result_endtime.setText(pwHistory.getEndTiem());
        }


    }

    @Override
    public void onClick(View v) {
        // Any other id matches no case and does nothing.
        switch (v.getId()){
            case R.id.tv_interim_result_cancel:
                dismiss();
                break;

            case R.id.tv_interim_result_send:
                shareInterimPw();
                // dismiss runs after startActivity has handed the chooser intent to the system, so
                // the dialog closes while the chooser opens.
                dismiss();
                break;
        }
    }

    private void shareInterimPw() {
        if (pwHistory != null) {
            // The message has four lines: title with name and password, then either start and stop
            // time or duration and valid count, then the creation time. Duration here uses the
            // minutes unit string, not the unit string shown on screen.
            String content = "";
            if ("15067".equals(mDeviceType)) {
                content = getString(R.string.str_lock_interim_title) + "(" + pwHistory.getName() +"):" + pwHistory.getInterimPw()
                        + "\n" + getString(R.string.str_interim_start_time) + ":" + pwHistory.getStartTime()
                        + "\n" + getString(R.string.str_interim_stop_time)  + ":" + pwHistory.getEndTiem()
                        + "\n" + getString(R.string.str_interim_times) + pwHistory.getTime();
            }else {
                content = getString(R.string.str_lock_interim_title) + "(" + pwHistory.getName() +"):" + pwHistory.getInterimPw()
                        + "\n" + getString(R.string.str_interim_duration) + pwHistory.getDuration() + getString(R.string.str_interim_min)
                        + "\n" + getString(R.string.str_interim_valid_count) + pwHistory.getValidCount() + getString(R.string.str_lock_interim_count_unit)
                        + "\n" + getString(R.string.str_interim_times) + pwHistory.getTime();
            }

            // ACTION_SEND with type text/plain, wrapped in a chooser, lets the user pick any app
            // that accepts shared text; the chooser title is the literal "share".
            Intent intent1=new Intent(Intent.ACTION_SEND);
            intent1.putExtra(Intent.EXTRA_TEXT,content);
            intent1.setType("text/plain");
            startActivity(Intent.createChooser(intent1,"share"));
        }
    }

}
