/*
 * Shows the saved dial-plan rules as a list of names and lets the user open, add or delete them.
 * setScreens rebuilds the in-memory list from the default SharedPreferences. There, rules live
 * under "DialPlanSize" plus the indexed keys "ruleName", "startBy" and "replaceBy" for indices 0
 * to size-1. A tap opens SettingFragment_Dialplan_Add with that row's values, and the header image
 * button opens it empty. A long press deletes the rule after confirmation and rewrites every
 * indexed key so the indices stay contiguous. The tab bar is hidden while this screen is active,
 * and the back button shows it again.
 */
package com.welmevik.newdesign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalviNia.dialer.R;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment_Dialplan extends ListFragment implements View.OnClickListener {
    /**
     * Holds the rules in stored index order, so a list position equals the preference index; the
     * tap and delete handlers rely on this.
     */
    List<DialPlanRule> dialPlanRules;
    Context mContext;
    SharedPreferences sp;
    Button rightHeaderButton, buttonAddDialPlanMiddle;
    ImageButton leftHeaderImageButton, rightHeaderImageButton;

    /**
     * One rule as read from preferences: a display name and two integers for the start and
     * replacement values. Because both are ints, digit strings lose leading zeros; for example
     * "0049" parsed on the add screen is stored as 49.
     */
    class DialPlanRule {

        String ruleName;
        int startWith;
        int replaceWith;

        /**
         * Sets all three fields at once; this is the only way values enter a rule here.
         */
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

    ArrayList<String> ruleList;
    ImageView dialplanDefault;
    Integer[] startNumbers;
    Integer[] replaceNumbers;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout llLayout = (LinearLayout) inflater.inflate(
                R.layout.new_fragment_setting_dailplan, container, false);
        initLayout(llLayout);
        return llLayout;
    }

    private void initLayout(LinearLayout llLayout) {

        // The adapter and the bitmap decode below receive the application context, not the
        // activity.
        mContext = getActivity().getApplication();
        TextView custom_title = (TextView) llLayout.findViewById(R.id.custom_title);
        custom_title.setText(getResources().getString(R.string.dial_plan_setting));
        dialplanDefault = (ImageView) llLayout.findViewById(R.id.dialplanDefault);
        // Passes the decoded placeholder bitmap, the dialplanDefault view and the AppColor
        // resource read as a string to ChangeBitmapColor.
        ChangeBitmapColor.getInstance(getActivity().getResources().getString(
                R.color.AppColor)).changeBitmapColor(
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_dialplan_placeholder),
                dialplanDefault, mContext);
        leftHeaderImageButton = (ImageButton) llLayout.findViewById(R.id.leftHeaderImageButton);
        leftHeaderImageButton.setVisibility(View.VISIBLE);
        leftHeaderImageButton.setOnClickListener(this);
        rightHeaderImageButton = (ImageButton) llLayout.findViewById(R.id.rightHeaderImageButton);
        rightHeaderImageButton.setVisibility(View.VISIBLE);
        rightHeaderImageButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the tab bar while this screen is shown; the back button in onClick makes it
        // visible again.
        Tabbar.mTabHost.getTabWidget().setVisibility(View.GONE);
        // sp must be set before setScreens, which reads every rule from it.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setScreens();

        this.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Copied to a final local so the dialog's click listener, which runs later, can
                // use it.
                final int position = pos;
                new AlertDialog.Builder(SettingFragment_Dialplan.this.getActivity())
                        .setTitle("Delete entry.")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setPositiveButton(
                                android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Removes the rule from memory first, then mirrors the
                                        // whole shortened list into preferences.
                                        dialPlanRules.remove(position);
                                        SharedPreferences.Editor editor = sp.edit();
                                        // The old size is read before it is overwritten, so the
                                        // keys at every old index are cleared, including the last
                                        // one, which no rule occupies after the shift.
                                        int dialPlanArraySize = sp.getInt("DialPlanSize", 0);
                                        for (int ix = 0; ix < dialPlanArraySize; ix++) {
                                            editor.remove("ruleName" + ix).commit();
                                            editor.remove("startBy" + ix).commit();
                                            editor.remove("replaceBy" + ix).commit();
                                        }
                                        // Example: with three rules, deleting position 1 clears
                                        // indices 0 to 2 and stores size 2. It then writes the
                                        // former rules 0 and 2 to indices 0 and 1.
                                        editor.putInt("DialPlanSize", dialPlanRules.size()).commit();

                                        dialPlanArraySize = sp.getInt("DialPlanSize", 0);
                                        for (int ix = 0; ix < dialPlanArraySize; ix++) {
                                            editor.putString("ruleName" + ix, dialPlanRules.get(ix).getPlanName()).commit();
                                            editor.putInt("startBy" + ix, dialPlanRules.get(ix).getPlanStart()).commit();
                                            editor.putInt("replaceBy" + ix, dialPlanRules.get(ix).getPlanReplace()).commit();
                                        }

                                        // A new adapter over the shortened list redraws the rows.
                                        RuleAdapter adapter = new RuleAdapter(mContext, R.layout.dailplanrow, dialPlanRules);
                                        setListAdapter(adapter);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // do nothing
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Returning true consumes the long press, so the item-click handler below does not
                // also open the edit screen.
                return true;
            }
        });

        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                String name = dialPlanRules.get(pos).getPlanName();
                int startBy = dialPlanRules.get(pos).getPlanStart();
                int replaceBy = dialPlanRules.get(pos).getPlanReplace();
                SettingFragment_Dialplan_Add addFragment = new SettingFragment_Dialplan_Add();
                Bundle bundle = new Bundle();
                // row_id is the key the add screen checks to enter edit mode; pos is valid as a
                // preference index because the list keeps stored order.
                bundle.putInt("row_id", pos);
                bundle.putString("name", name);
                bundle.putInt("startBy", startBy);
                bundle.putInt("replaceBy", replaceBy);
                addFragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The four animations apply to enter, exit, pop-enter and pop-exit, in that order.
                ft.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
                ft.replace(R.id.realtabcontent, addFragment, "SettingFragment_Dialplan_Add");
                // The back-stack entry is what lets the add screen's popBackStack return here.
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    private void setScreens() {

        // A missing size reads as 0, which gives an empty list and an empty adapter.
        int dialPlanArraySize = sp.getInt("DialPlanSize", 0);
        dialPlanRules = new ArrayList<DialPlanRule>();
        if (dialPlanArraySize > 0) {
            for (int ix = 0; ix < dialPlanArraySize; ix++) {
                DialPlanRule dp = new DialPlanRule();
                // Missing keys fall back to "No Name" and 0, and the name is trimmed before
                // display.
                dp.setPlanRule(sp.getString("ruleName" + ix, "No Name").trim(), sp.getInt("startBy" + ix, 0), sp.getInt("replaceBy" + ix, 0));
                dialPlanRules.add(dp);
            }
        }

        RuleAdapter adapter = new RuleAdapter(mContext, R.layout.dailplanrow, dialPlanRules);
        setListAdapter(adapter);

    }

    /**
     * Binds only each rule's name into the dailplanrow layout; the start and replace values are
     * not shown in the list.
     */
    public class RuleAdapter extends ArrayAdapter<DialPlanRule> {
        int layoutResourceId;
        Context context;
        List<DialPlanRule> items;

        public RuleAdapter(Context context, int layoutResourceId, List<DialPlanRule> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            View row = convertView;
            DialPlanHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new DialPlanHolder();
                holder.name = (TextView) row.findViewById(R.id.name);

                row.setTag(holder);
            } else {
                holder = (DialPlanHolder) row.getTag();
            }

            // items is the same list passed to the superclass, so positions match the adapter's
            // count.
            DialPlanRule rule = items.get(position);
            holder.name.setText(rule.getPlanName());

            return row;
        }

        class DialPlanHolder {
            TextView name;
        }

    }

    @Override
    public void onClick(View v) {

        // Leaves the screen and restores the tab bar hidden in onActivityCreated.
        if (v.getId() == R.id.leftHeaderImageButton) {
            getActivity().getSupportFragmentManager().popBackStack();
            Tabbar.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.rightHeaderImageButton) {

            // Opens the add screen with no arguments, so its row_id stays -1 and saving appends a
            // new rule.
            SettingFragment_Dialplan_Add addFragment = new SettingFragment_Dialplan_Add();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
            ft.replace(R.id.realtabcontent, addFragment, "SettingFragment_Dialplan_Add");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard for this fragment's window each time it resumes, including after
        // returning from the add screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

}
