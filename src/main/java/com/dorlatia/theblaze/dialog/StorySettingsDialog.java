/*
 * Shows a dialog for choosing the story text size with a seek bar and the story view type with
 * radio buttons. The choices are held in mTextSize and mViewType, seeded from AppSettings when the
 * dialog is built and changed by the seek-bar and radio listeners. Done writes them to
 * AppSettings, Reset writes the defaults instead, and both then refresh MainActivity's fragment
 * and dismiss; closing the dialog any other way discards the choices.
 */
package com.dorlatia.theblaze.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dorlatia.theblaze.Debug;
import com.dorlatia.theblaze.R;
import com.dorlatia.theblaze.activity.MainActivity;
import com.dorlatia.theblaze.settings.AppSettings;

public class StorySettingsDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Direction selectors passed to convertSeekBar.
     */
    private static final int CONV_TEXT_TO_PROGRESS = 10;
    private static final int CONV_PROGRESS_TO_TEXT = 11;
    private RadioGroup radioGroup;
    private RadioButton radio_text;
    private RadioButton radio_gallery;
    private RadioButton radio_list;
    private SeekBar seekBar;
    /**
     * Pending values that reach AppSettings only through saveSettings.
     */
    private int mTextSize;
    private int mViewType;

    public static StorySettingsDialog newInstance() {
        Debug.v();

        StorySettingsDialog frag = new StorySettingsDialog();

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mTextSize = AppSettings.getInstance().getTextSize();
        mViewType = AppSettings.getInstance().getViewType();
        Debug.v("mTextSize: " + mTextSize + ", mViewType: " + mViewType);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.story_settings_dialog, null);

        radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        radio_text = (RadioButton) view.findViewById(R.id.radio_text);
        radio_gallery = (RadioButton) view.findViewById(R.id.radio_gallery);
        radio_list = (RadioButton) view.findViewById(R.id.radio_list);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        // Reads the text size from AppSettings again instead of using mTextSize; both hold the
        // same value at this point.
        int scaledProgress = convertSeekBar(AppSettings.getInstance().getTextSize(), CONV_TEXT_TO_PROGRESS);
        seekBar.setProgress(scaledProgress);
        seekBar.setOnSeekBarChangeListener(this);

        // Clearing all three first means an mViewType matching no case below leaves no button
        // checked.
        radio_text.setChecked(false);
        radio_gallery.setChecked(false);
        radio_list.setChecked(false);

        // These view types must stay in step with onCheckedChanged and resetSettings.
        switch(mViewType) {
            case AppSettings.VIEW_GALLERY:
                Debug.v("Set radio as VIEW_GALLERY");
                radio_gallery.setChecked(true);
                break;
            case AppSettings.VIEW_LIST:
                Debug.v("Set radio as VIEW_LIST");
                radio_list.setChecked(true);
                break;
            case AppSettings.VIEW_TEXT:
                Debug.v("Set radio as VIEW_TEXT");
                radio_text.setChecked(true);
                break;
        }

        // Registered after the initial check, so setting up the radios does not call
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setInverseBackgroundForced(true)
                .setView(view)
                .setTitle(getResources().getString(R.string.story_settings_dialog_title))
                .setPositiveButton(getResources().getString(R.string.story_settings_dialog_button_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saving comes before updateFragment so the refresh reads the new
                        // settings; the cast requires the host activity to be MainActivity.
                        saveSettings();
                        ((MainActivity) getActivity()).updateFragment(false);
                        dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.story_settings_dialog_button_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Writes the defaults straight to AppSettings and leaves the pending
                        // fields as they are, since the dialog closes next.
                        resetSettings();
                        ((MainActivity) getActivity()).updateFragment(false);
                        dismiss();
                    }
                }).create();

        return dialog;
    } // onCreateDialog

    private void saveSettings() {

        AppSettings.getInstance().setTextSize(mTextSize);
        AppSettings.getInstance().setViewType(mViewType);
    }

    protected void resetSettings() {

        // Default text size and gallery view
        AppSettings.getInstance().setTextSize(AppSettings.TEXT_DEFAULT_SIZE);
        AppSettings.getInstance().setViewType(AppSettings.VIEW_DEFAULT);
    }

    // Maps text sizes 4..26 onto seek bar progress 0..100 and back
    private int convertSeekBar(int input, int type) {
        Debug.v("input: " + input);
        int output = 0;

        switch(type) {
            case CONV_TEXT_TO_PROGRESS:
                // Integer division truncates: size 5 gives 100/22 = 4, and the rounded reverse
                // turns 4 into (88+50)/100 + 4 = 5 again.
                output = (input - AppSettings.TEXT_MIN_SIZE) * 100/22;
                break;
            case CONV_PROGRESS_TO_TEXT:
                // Rounded, so a text size survives the round trip: 100 gives 26, and 36 gives
                // (792+50)/100 = 8, plus 4 = 12. An unknown type returns 0.
                output = ((input *22 + 50)/100) + AppSettings.TEXT_MIN_SIZE;
                break;
        }

        Debug.v("output: " + output);
        return output;
    }

    /**
     * Left empty because the text size is taken only once the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Debug.v();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Debug.v();
        int progress = seekBar.getProgress();
        Debug.v("progress: " + progress);
        // Only the released position is converted, so mTextSize keeps the last released value
        // between drags.
        mTextSize = convertSeekBar(progress, CONV_PROGRESS_TO_TEXT);
        Debug.v("text: " + mTextSize);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        Debug.v();

        // An id outside these three leaves mViewType unchanged.
        switch(id) {
            case R.id.radio_gallery:
                Debug.v("R.id.radio_gallery");
                mViewType = AppSettings.VIEW_GALLERY;
                break;
            case R.id.radio_list:
                Debug.v("R.id.radio_list");
                mViewType = AppSettings.VIEW_LIST;
                break;
            case R.id.radio_text:
                Debug.v("R.id.radio_text");
                mViewType = AppSettings.VIEW_TEXT;
                break;
        }
    }
}
