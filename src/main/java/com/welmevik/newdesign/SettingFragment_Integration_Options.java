/*
 * Sets the integration option and the exclusion list in the default SharedPreferences. Each of the
 * three option buttons stores an int under "integrated" and returns to the previous screen. The
 * arrow opens EditExclusionListDialogFragment with the stored "exclusion_list" text, and the
 * result comes back through onFinishEditDialog, which stores the new text. sp is set in
 * initLayout, so both paths need the view to have been created first.
 */
package com.welmevik.newdesign;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalviNia.dialer.R;

public class SettingFragment_Integration_Options extends Fragment implements View.OnClickListener, EditExclusionListDialogFragment.EditExclusionListListener {
    SharedPreferences sp;
    Button rightHeaderButton, noneIntegrationOptions, alwaysIntegrationOptions, interactIntegrationOptions, leftHeaderButton;
    ImageButton leftHeaderImageButton, rightHeaderImageButton;
    ImageView exceptionSelector;

    /**
     * Replaces the whole stored exclusion list with the text it receives and commits
     * synchronously.
     */
    public void onFinishEditDialog(String inputText) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("exclusion_list", inputText);
        editor.commit();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout llLayout = (LinearLayout) inflater.inflate(
                R.layout.new_fragment_setting_integration_options, container, false);

        initLayout(llLayout);
        return llLayout;
    }

    private void initLayout(LinearLayout llLayout) {
        TextView custom_title = (TextView) llLayout.findViewById(R.id.custom_title);
        custom_title.setText(getString(R.string.select_integration_options));
        exceptionSelector = (ImageView) llLayout.findViewById(R.id.arrow_right_dark);
        exceptionSelector.setOnClickListener(this);
        noneIntegrationOptions = (Button) llLayout.findViewById(R.id.noneIntegrationOptions);
        noneIntegrationOptions.setOnClickListener(this);
        alwaysIntegrationOptions = (Button) llLayout.findViewById(R.id.alwaysIntegrationOptions);
        alwaysIntegrationOptions.setOnClickListener(this);
        interactIntegrationOptions = (Button) llLayout.findViewById(R.id.interactIntegrationOptions);
        interactIntegrationOptions.setOnClickListener(this);
        leftHeaderImageButton = (ImageButton) llLayout.findViewById(R.id.leftHeaderImageButton);
        leftHeaderImageButton.setVisibility(View.VISIBLE);
        leftHeaderImageButton.setOnClickListener(this);

        // Assigned during onCreateView, before any click or dialog result can use it.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onClick(View v) {
        // One editor serves every branch, though only the three option branches write with it.
        SharedPreferences.Editor editor = sp.edit();
        if (v.getId() == R.id.leftHeaderImageButton) {
            getActivity().getSupportFragmentManager().popBackStack();

        }
        else if(v.getId() == R.id.noneIntegrationOptions)
        {
            // The none button stores 0, always stores 1 and interact stores 2; each branch commits
            // before popping back.
            editor.putInt("integrated", 0).commit();
            getActivity().getSupportFragmentManager().popBackStack();

        }
        else if(v.getId() == R.id.alwaysIntegrationOptions)
        {
            editor.putInt("integrated", 1).commit();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (v.getId() == R.id.interactIntegrationOptions)
        {
            editor.putInt("integrated", 2).commit();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (v.getId() == R.id.arrow_right_dark) {

            // The dialog goes to this fragment's own manager, so this fragment can be its target
            // with request code 300.
            FragmentManager fm = getFragmentManager();
            // Defaults to an empty string when nothing is stored yet, so the dialog opens with
            // empty text.
            final String exclusion_list = sp.getString("exclusion_list", "");

            EditExclusionListDialogFragment editListDialogFragment = EditExclusionListDialogFragment.newInstance(exclusion_list);
            editListDialogFragment.setTargetFragment(SettingFragment_Integration_Options.this, 300);

            editListDialogFragment.show(fm, "fragment_edit_list");

        }
        else {
            // Any other clicked view also returns to the previous screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard for this fragment's window on every resume.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }
}
