/*
 * Settings screen that reads each stored preference through Utility.getDataVar, shows it on its
 * widget, and writes every change straight back with Utility.setDataVar as the string "true",
 * "false", or a number. A stored value of "-2", or an unknown value for the home choice and text
 * size, is replaced by a default that is also saved, so later reads get a usable value. Text size
 * is kept as a scale factor mapped to seek bar steps 0 to 4 and previewed at 14 dip times that
 * factor. The screen also opens the store page, a share chooser and a contact email.
 */
package com.BelnoVia.belnovia.End_activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.R;

public class Settings extends AppCompatActivity {

    /**
     * Kept as a field because the seek bar listener updates this preview after onCreate returns.
     */
    TextView textViewTailleTexte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_settings);

        // Regle l'orientation de l'écran
        if (Utility.getDataVar(this,"orientation").equals("true")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Spinner spinner = findViewById(R.id.spinner);   // spinner pour choisir la durée d'enregistrement des articles
        RadioButton theme = findViewById(R.id.radioButtonSujets);  // radioButton pour les themes
        RadioButton recent = findViewById(R.id.radioButtonRecent); //radioButton pour les articles
        ImageButton back = findViewById(R.id.imageButtonBackSettings);
        TextView noter = findViewById(R.id.textViewNoter);
        TextView partager = findViewById(R.id.textViewPartager);
        TextView contacter1 = findViewById(R.id.textViewContacter1);
        TextView contacter2 = findViewById(R.id.textViewContacter2);
        SwitchCompat switchSource = findViewById(R.id.switchSettingsAfficherSources);
        SwitchCompat switchAnimation = findViewById(R.id.switchSettingsActiverAnimations);
        SwitchCompat switchGriser = findViewById(R.id.switchSettingsIndicateurLus);
        SwitchCompat switchOrientation = findViewById(R.id.switchSettingsOrientation);
        SwitchCompat switchSwipe = findViewById(R.id.switchSettingsSwipe);
        SwitchCompat switchHideToolbar = findViewById(R.id.switchSettingsHideToolbar);
        SeekBar seekBarTaille = findViewById(R.id.seekBarTailleTexte);
        textViewTailleTexte = findViewById(R.id.textViewTailleReference);

        // Affiche les choix enregistrés
        String var = Utility.getDataVar(this, "choixaccueil");  // choix d'accueil à afficher
        // Any value that isn't one of the two known home choices selects "recent" and saves
        // "frag_recent", so the stored value always ends up one of the two.
        if (var.equals("messujets")) theme.setChecked(true);
        else if (var.equals("frag_recent")) recent.setChecked(true);
        else {
            recent.setChecked(true);
            Utility.setDataVar(this, "choixaccueil", "frag_recent");
        }

        var = Utility.getDataVar(this, "tailletexte");
        // Maps the stored factor to a seek bar step, for example "1.3" to step 3; an unknown value
        // resets the step to 0 and the factor to "1".
        switch (var) {
            case "1.4":
                seekBarTaille.setProgress(4);
                break;
            case "1.3":
                seekBarTaille.setProgress(3);
                break;
            case "1.2":
                seekBarTaille.setProgress(2);
                break;
            case "1.1":
                seekBarTaille.setProgress(1);
                break;
            case "1":
                seekBarTaille.setProgress(0);
                break;
            default:
                seekBarTaille.setProgress(0);
                Utility.setDataVar(this, "tailletexte", "1");
                break;
        }
        // Reads the factor back from storage, which the default case above has just made
        // parseable; for example "1.2" gives 1.2 * 14 = 16.8 dip.
        textViewTailleTexte.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(Utility.getDataVar(Settings.this, "tailletexte"))*14);

        var = Utility.getDataVar(this, "affichersource");
        // Showing sources and animations default to on when the value is "-2"; the four switches
        // below default to off.
        if (var.equals("-2")){
            switchSource.setChecked(true);
            Utility.setDataVar(this, "affichersource", "true");
        }
        else switchSource.setChecked(var.equals("true"));

        var = Utility.getDataVar(this, "activeranimations");
        if (var.equals("-2")){
            switchAnimation.setChecked(true);
            Utility.setDataVar(this, "activeranimations", "true");
        }
        else switchAnimation.setChecked(var.equals("true"));

        // For "-2" the switch and the stored value are both set to false; any other value counts
        // as on only if it is exactly "true".
        var = Utility.getDataVar(this, "griserlus");
        if (var.equals("-2")){
            switchGriser.setChecked(false);
            Utility.setDataVar(this, "griserlus", "false");
        }
        else switchGriser.setChecked(var.equals("true"));

        var = Utility.getDataVar(this, "swipeart");
        if (var.equals("-2")){
            switchSwipe.setChecked(false);
            Utility.setDataVar(this, "swipeart", "false");
        }
        else switchSwipe.setChecked(var.equals("true"));

        var = Utility.getDataVar(this, "orientation");
        if (var.equals("-2")){
            switchOrientation.setChecked(false);
            Utility.setDataVar(this, "orientation", "false");
        }
        else switchOrientation.setChecked(var.equals("true"));

        var = Utility.getDataVar(this, "hidetoolbar");
        if (var.equals("-2")){
            switchHideToolbar.setChecked(false);
            Utility.setDataVar(this, "hidetoolbar", "false");
        }
        else switchHideToolbar.setChecked(var.equals("true"));

        // A "-2" value stores Utility.Durees[3] and selects spinner position 3, so spinner
        // positions and Durees indexes must line up.
        var = Utility.getDataVar(this, "choixduree");   // Choix de durée d'enregistrement
        if (var.equals("-2")){
            Utility.setDataVar(this, "choixduree", Utility.Durees[3]);
            spinner.setSelection(3);
        }
        else {
            // Mise à jour de la durée si elle dépasse la durée maximale
            if (Integer.parseInt(var) > 80640 || var.equals("-1")) {
                // Values above 80640, or "-1", are clamped to 80640. The loop below then selects
                // the spinner position whose Durees string equals the value; if none matches, the
                // spinner keeps its current position.
                var = "80640";
                Utility.setDataVar(this, "choixduree", "80640");
            }
            // Vérifier la durée par défaut à afficher
            for (int i = 0; i < spinner.getCount(); i++)
                if (var.equals(Utility.Durees[i])) spinner.setSelection(i);
        }

        // The listeners are attached only after the widgets have been set from storage, so those
        // initial setProgress and setChecked calls don't write anything back.
        seekBarTaille.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the load mapping: steps 1 to 4 store "1.1" to "1.4", and step 0 or
                // any other step stores "1".
                switch (progress){
                    case 4: Utility.setDataVar(Settings.this,"tailletexte","1.4");
                        break;
                    case 3: Utility.setDataVar(Settings.this,"tailletexte","1.3");
                        break;
                    case 2: Utility.setDataVar(Settings.this,"tailletexte","1.2");
                        break;
                    case 1: Utility.setDataVar(Settings.this,"tailletexte","1.1");
                        break;
                    default: Utility.setDataVar(Settings.this,"tailletexte","1");
                        break;
                }
                // The preview is refreshed from the value just stored, so preview and storage stay
                // the same.
                textViewTailleTexte.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(Utility.getDataVar(Settings.this, "tailletexte"))*14);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each switch stores the same "true"/"false" strings that the loading code above compares
        // against.
        switchSource.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                Utility.setDataVar(Settings.this, "affichersource", "true");
            else
                Utility.setDataVar(Settings.this, "affichersource", "false");
        });

        switchAnimation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                Utility.setDataVar(Settings.this,"activeranimations","true");
            else
                Utility.setDataVar(Settings.this,"activeranimations","false");
        });

        switchSwipe.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                Utility.setDataVar(Settings.this,"swipeart","true");
            else
                Utility.setDataVar(Settings.this,"swipeart","false");
        });

        switchGriser.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                Utility.setDataVar(Settings.this,"griserlus","true");
            else
                Utility.setDataVar(Settings.this,"griserlus","false");
        });

        switchOrientation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The change also takes effect on this screen at once; other screens apply the stored
            // value in their own onCreate, as GestionSources does.
            if (isChecked){
                Utility.setDataVar(Settings.this,"orientation","true");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else{
                Utility.setDataVar(Settings.this,"orientation","false");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        switchHideToolbar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Utility.setDataVar(Settings.this, "hidetoolbar", "true");
            } else {
                Utility.setDataVar(Settings.this, "hidetoolbar", "false");
            }
        });
            // Choix de la durée d'enregistrement des articles
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the Durees string at the selected position, which depends on the spinner
                // entries and Durees having the same order.
                Utility.setDataVar(getApplicationContext(), "choixduree", Utility.Durees[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The radio buttons save the home choice on click, using the same two values that the
        // loading code recognizes.
        recent.setOnClickListener(v -> Utility.setDataVar(getApplicationContext(), "choixaccueil", "frag_recent"));
        theme.setOnClickListener(v -> Utility.setDataVar(getApplicationContext(), "choixaccueil", "messujets"));

        // Dés qu'utilisateur clique sur le bonton je l'envoie vers le playstore
        noter.setOnClickListener(v -> {
            // Tries the market scheme first; if no app handles it, ActivityNotFoundException leads
            // to the store's web page for the same package name.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store activity off the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        // Permet de partager l'application
        partager.setOnClickListener(v -> {
            try {
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // Shares a fixed store link text through a chooser; if anything fails, the
                // exception text is shown in a toast.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.BelnoVia.belnovia");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.partagerapplication)));
            }catch(Exception e) {
                Toast.makeText(this, "Error : "+e.toString(), Toast.LENGTH_LONG).show();
            }
        });

        // Both contact views use the same listener, so they open the same email action.
        contacter1.setOnClickListener(new clickListenerContact());
        contacter2.setOnClickListener(new clickListenerContact());

        back.setOnClickListener(v -> onBackPressed());
    }

    private class clickListenerContact implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the address comes
            // from the mailcontact string resource.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + getString(R.string.mailcontact);
            intent.setData(Uri.parse(uriText));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.envoyersuggestions)));
        }
    }
}
