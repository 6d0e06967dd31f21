/*
 * Edits one dial-plan rule, or creates one, and saves it into the same indexed preference keys the
 * list screen reads. A "row_id" argument switches the screen to edit mode and fills the fields.
 * Without it, row_id stays -1 and saving appends the rule at index DialPlanSize. After checkFields
 * passes, onClick writes the rule and setDialplans reloads every rule, sorts them by start value
 * with the highest first, and writes them back. The fragment then pops itself off the back stack.
 */
package com.welmevik.newdesign;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalviNia.dialer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingFragment_Dialplan_Add extends Fragment implements View.OnClickListener {
    SharedPreferences sp;
    EditText ruleName, startby, replaceby;
    Button rightHeaderButton, leftHeaderButton;
    ImageButton leftHeaderImageButton, rightHeaderImageButton;
    /**
     * -1 marks a new rule; any other value is the preference index being edited.
     */
    int row_id = -1;
    String name;
    int startBy, replaceBy;

    public SettingFragment_Dialplan_Add() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout llLayout = (LinearLayout) inflater.inflate(
                R.layout.new_fragment_setting_dialplan_add, container, false);
        initLayout(llLayout);
        return llLayout;
    }

    private void initLayout(LinearLayout llLayout) {
        TextView custom_title = (TextView) llLayout.findViewById(R.id.custom_title);
        custom_title.setText(getString(R.string.dial_plan_setting));
        ruleName = (EditText) llLayout.findViewById(R.id.ruleName);
        startby = (EditText) llLayout.findViewById(R.id.startby);
        replaceby = (EditText) llLayout.findViewById(R.id.replaceby);
        leftHeaderImageButton = (ImageButton) llLayout.findViewById(R.id.leftHeaderImageButton);
        leftHeaderImageButton.setVisibility(View.VISIBLE);
        leftHeaderImageButton.setOnClickListener(this);
        rightHeaderButton = (Button) llLayout.findViewById(R.id.rightHeaderButton);
        rightHeaderButton.setText(getString(R.string.save));
        rightHeaderButton.setVisibility(View.VISIBLE);
        rightHeaderButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tabbar.mTabHost.getTabWidget().setVisibility(View.GONE);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Bundle args = getArguments();
        // Edit mode applies only when the list screen's tap handler supplied row_id; the header
        // image button passes no arguments.
        if (args != null && args.containsKey("row_id")) {
            row_id = args.getInt("row_id");
            name = args.getString("name");
            startBy = args.getInt("startBy");
            replaceBy = args.getInt("replaceBy");
            ruleName.setText(name);
            // Concatenating with "" turns the stored ints into field text.
            startby.setText(startBy + "");
            replaceby.setText(replaceBy + "");
        }
    }

    // Orders rules by start value, highest first
    public class DialPlanComparator implements Comparator<DialPlanRule> {

        @Override
        public int compare(DialPlanRule lhs, DialPlanRule rhs) {
            // Ties return 0, and Collections.sort is stable, so rules with equal starts keep their
            // stored order. Example: starts 1, 30 and 5 sort to 30, 5, 1, compared as numbers
            // rather than text.
            if (lhs.startWith > rhs.startWith) {
                return -1;
            } else if (lhs.startWith < rhs.startWith) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Reads all stored rules, sorts them, and rewrites indices 0 to size-1 in a single commit; the
     * size itself does not change. With no rules stored, nothing is written.
     */
    void setDialplans() {
        int dialPlanArraySize = sp.getInt("DialPlanSize", 0);
        List<DialPlanRule> dialPlanRules = new ArrayList<DialPlanRule>();
        if (dialPlanArraySize > 0) {
            for (int ix = 0; ix < dialPlanArraySize; ix++) {
                DialPlanRule dp = new DialPlanRule();
                // Uses the same defaults and trimming as the list screen's setScreens.
                dp.setPlanRule(sp.getString("ruleName" + ix, "No Name").trim(), sp.getInt("startBy" + ix, 0), sp.getInt("replaceBy" + ix, 0));
                dialPlanRules.add(dp);
            }
            Collections.sort(dialPlanRules, new DialPlanComparator());
            SharedPreferences.Editor editor = sp.edit();
            for (int ix = 0; ix < dialPlanArraySize; ix++) {
                editor.putString("ruleName" + ix, dialPlanRules.get(ix).getPlanName());
                editor.putInt("startBy" + ix, dialPlanRules.get(ix).getPlanStart());
                editor.putInt("replaceBy" + ix, dialPlanRules.get(ix).getPlanReplace());
            }
            editor.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftHeaderImageButton) {
            getActivity().getSupportFragmentManager().popBackStack();
            Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.rightHeaderButton) {
            if (checkFields()) {
                if (row_id != -1) {
                    String name = ruleName.getText().toString();
                    String strt = startby.getText().toString().trim();
                    String rep = replaceby.getText().toString().trim();
                    // An empty start or replace field becomes 0, which checkFields allows as long
                    // as the other field is filled. Example: start "12" with replace blank saves
                    // 12 and 0.
                    int startWith = ((!strt.equals("")) ? Integer.parseInt(strt) : 0);
                    int replaceWith = ((!rep.equals("")) ? Integer.parseInt(rep) : 0);
                    SharedPreferences.Editor editor = sp.edit();
                    // Overwrites the rule at its own index; DialPlanSize is untouched.
                    editor.putString("ruleName" + row_id, name);
                    editor.putInt("startBy" + row_id, startWith);
                    editor.putInt("replaceBy" + row_id, replaceWith);
                    editor.apply();
                    sp.edit().commit();

                } else {
                    // The new rule goes at the index equal to the current size, and the size then
                    // grows by one. Example: with two rules stored, the keys with index 2 are
                    // written and DialPlanSize becomes 3.
                    int dialPlanArraySize = sp.getInt("DialPlanSize", 0);
                    String name = ruleName.getText().toString();
                    String strt = startby.getText().toString().trim();
                    String rep = replaceby.getText().toString().trim();
                    int startWith = ((!strt.equals("")) ? Integer.parseInt(strt) : 0);
                    int replaceWith = ((!rep.equals("")) ? Integer.parseInt(rep) : 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("ruleName" + dialPlanArraySize, name);
                    editor.putInt("startBy" + dialPlanArraySize, startWith);
                    editor.putInt("replaceBy" + dialPlanArraySize, replaceWith);
                    editor.putInt("DialPlanSize", dialPlanArraySize + 1);
                    editor.apply();
                    sp.edit().commit();

                }
                // apply has already updated the in-memory preferences, so this reload includes the
                // new or edited rule. Sorting may then move that rule to a different index.
                setDialplans();
                // Returns to the list screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Input is valid when the trimmed name is non-empty and at least one of start or replace is
     * non-empty. On failure, error markers are set on the name and start fields only. The numbers
     * are saved trimmed, as checked here; the name is saved untrimmed.
     */
    private boolean checkFields() {
        String rulenameString = ruleName.getText().toString().trim();
        String startString = startby.getText().toString().trim();
        String replaceString = replaceby.getText().toString().trim();

        boolean valid = true;
        // Example: name "Home" with start and replace both blank fails, and only the start field
        // gets an error marker.
        if (rulenameString.length() > 0 && (startString.length() > 0 || replaceString.length() > 0)) {
            valid = true;
        } else {
            if (rulenameString.length() == 0) {
                ruleName.setError("Name cannot be empty.");
            } else {
                ruleName.setError(null);
            }
            if (startString.length() == 0) {
                startby.setError("Start value cannot be empty.");
            } else {
                startby.setError(null);
            }
            valid = false;
        }
        return valid;
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for this fragment's window on every resume.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * This is a separate type from the list screen's DialPlanRule, though it has the same fields.
     * The two screens share rules only through the preference keys, never as objects.
     */
    class DialPlanRule {

        String ruleName;
        int startWith;
        int replaceWith;

        void setPlanRule(String rulename, int start, int replace) {
            ruleName = rulename;
            startWith = start;
            replaceWith = replace;
        }

        String getPlanName() {
            return ruleName;
        }

        int getPlanStart() {
            return startWith;
        }

        int getPlanReplace() {
            return replaceWith;
        }

    }

}
