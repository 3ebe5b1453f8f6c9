/*
 * Settings screen with two switches and a language entry. Each switch starts from the value in
 * SettingsStorage, and a click writes the new checked state back and logs it. The language row
 * opens LanguageDialog when Localization allows switching and is hidden otherwise. The close
 * button behaves like Back, and the activity itself is the one click listener that dispatches
 * every control by view id.
 */
package com.norsalix.game.colorfy.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.ihs.app.framework.activity.BaseActivity;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.dialog.LanguageDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private Switch vibrationSwitch;
    private Switch propItemsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    private void initViews() {
        vibrationSwitch = findViewById(R.id.switch_vibration);
        // The checked state is set before the listener is attached, and it is a click listener
        // anyway, so setting it here stores and logs nothing.
        vibrationSwitch.setChecked(SettingsStorage.getInstance().isVibrationEnabled());
        vibrationSwitch.setOnClickListener(this);
        propItemsSwitch = findViewById(R.id.switch_propItems);
        propItemsSwitch.setChecked(SettingsStorage.getInstance().isPropItemsEnabled());
        propItemsSwitch.setOnClickListener(this);

        // When switching is off, all four language views, the divider line included, are hidden
        // instead of wired.
        if(Localization.getInstance().isLanguageSwitchEnabled()){
            findViewById(R.id.settings_btn_language).setOnClickListener(this);
            findViewById(R.id.text_language).setOnClickListener(this);
            findViewById(R.id.language_display).setOnClickListener(this);

        }else {
            findViewById(R.id.settings_btn_language).setVisibility(View.GONE);
            findViewById(R.id.text_language).setVisibility(View.GONE);
            findViewById(R.id.language_display).setVisibility(View.GONE);
            findViewById(R.id.line_language).setVisibility(View.GONE);
        }
        findViewById(R.id.settings_btn_close).setOnClickListener(this);
        // The current language name is set in both branches; when the row is hidden it is simply
        // not visible.
        TextView languageDisplay = findViewById(R.id.language_display);
        String languageName = Localization.getInstance().getCurrentLanguage().displayName;
        languageDisplay.setOnClickListener(this);
        languageDisplay.setText(languageName);

    }

    private void onVibrationToggled() {
        // A Switch toggles itself before calling its click listener, so isChecked already holds
        // the new state.
        boolean result = vibrationSwitch.isChecked();
        SettingsStorage.getInstance().setVibrationEnabled(result);
        // Logged as the strings "True" or "False", not as a boolean.
        EventLogger.logSettings("Vibration", result ? "True" : "False");
    }

    private void onPropItemsToggled() {
        boolean result = propItemsSwitch.isChecked();
        SettingsStorage.getInstance().setPropItemsEnabled(result);
        EventLogger.logSettings("Items", result ? "True" : "False");
    }

    private void openLanguageDialog(){
        LanguageDialog dialog = new LanguageDialog();
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_vibration:
                onVibrationToggled();
                break;
            case R.id.switch_propItems:
                onPropItemsToggled();
                break;
            case R.id.settings_btn_language:
            case R.id.text_language:
            // Three views share one action, so a tap anywhere on the language row opens the
            // dialog.
            case R.id.language_display:
                openLanguageDialog();
                break;
            case R.id.settings_btn_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
