/*
 * Sets up the settings screen from the options XML resource and relabels its preferences with
 * Words text for the device language. Each of the three lists gets a default index when nothing is
 * stored yet, shows its current choice as summary, and gets a listener that rewrites the summary
 * on change; returning true lets the new value be saved. The two checkboxes only get translated
 * titles and summaries.
 */
package com.jalvolin.androiddownloadmanager;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Options extends PreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);

        ListPreference maxDownloads = (ListPreference) findPreference("opt_maximumdownloads");
        maxDownloads.setTitle(Words.get("maximumdownloads"));
        maxDownloads.setDialogTitle(Words.get("maximumdownloads"));
        // getEntry on the next line needs a current value, so a default index is set first; index
        // 7 needs at least eight entries in the XML list, or setValueIndex throws.
        if(maxDownloads.getValue()==null) maxDownloads.setValueIndex(7);
        maxDownloads.setSummary(Words.get("maximumparalleldownloads")+": "+maxDownloads.getEntry().toString());
        maxDownloads.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                preference.setSummary(Words.get("maximumparalleldownloads")+": "+newValue.toString());
                return true;
            }
        });

        final ListPreference bufferSize = (ListPreference) findPreference("opt_buffersize");
        bufferSize.setTitle(Words.get("buffersize"));
        bufferSize.setDialogTitle(Words.get("buffersize"));
        if(bufferSize.getValue()==null) bufferSize.setValueIndex(4);
        bufferSize.setSummary(bufferSize.getEntry().toString());
        bufferSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // After a change the summary shows the raw value plus bytes, e.g. 8192 bytes,
                // while on open it shows the entry label instead.
                preference.setSummary(newValue.toString()+" bytes");
                return true;
            }
        });

        final String[] dlModeEntries={Words.get("simultaneous"), Words.get("queue")};
        ListPreference dlMode=(ListPreference) findPreference("opt_downloadmode");
        dlMode.setTitle(Words.get("downloadmode"));
        dlMode.setDialogTitle(Words.get("downloadmode"));
        // Only the labels are replaced; the values still come from the XML and must be in the same
        // order, simultaneous first and queue second.
        dlMode.setEntries(dlModeEntries);
        if(dlMode.getValue()==null) dlMode.setValueIndex(0);
        dlMode.setSummary(dlMode.getEntry().toString());
        dlMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The stored value is passed to Words as an id, so each download-mode value needs
                // a matching id there or the lookup fails.
                preference.setSummary(Words.get(newValue.toString()));
                return true;
            }
        });

        CheckBoxPreference notif=(CheckBoxPreference) findPreference("opt_notifications");
        notif.setTitle(Words.get("notifications"));
        notif.setSummary(Words.get("notificationsstatusbar"));

        CheckBoxPreference confirm=(CheckBoxPreference) findPreference("opt_confirmexit");
        confirm.setTitle(Words.get("confirmexit"));
        confirm.setSummary(Words.get("askbeforeclosingapp"));
    }
}
