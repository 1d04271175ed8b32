package com.BelnoVia.belnovia.End_activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.BelnoVia.belnovia.Others.Views.TouchImageView;
import com.BelnoVia.belnovia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Full-screen viewer for the image whose link arrives in the "urlimage" extra, with zoom and
 * buttons to save or share the loaded bitmap.
 */
public class DisplayImage extends Activity {
    /**
     * Request code of the save listener's permission request; only its answer starts the download.
     */
    private static final int DEMANDE_STORAGE_TO_DATA = 1;   // Reponse demande de stockage externe
    private TouchImageView image;   // image contenue dans une vue qui se zoome
    private ImageButton saveButton;   //Boutton pour enregistrer
    private ImageButton shareButton;    //Boutton pour partager
    private String urlImage;    // Lien vers l'image actuelle
    private Bitmap imageBitmap; //Bitmap de l'image contenue

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // recuperer le lien de l'image passé à l'intent
        urlImage = getIntent().getStringExtra("urlimage");

        setContentView(R.layout.lay_display_image);

        image = findViewById(R.id.img);
        saveButton = findViewById(R.id.imageButtonSave);
        shareButton = findViewById(R.id.imageButtonShareDisplay);

        // Conversion du lien en bitmap
        Glide.with(this).asBitmap().load(urlImage).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // imageBitmap stays null until Glide delivers the bitmap, and downloadImage and
                // shareImage both read it, so the buttons are made visible only at this point.
                imageBitmap = resource; // bitmap de l'image
                image.setImageBitmap(resource); // image à l'écran
                // Affichage des boutons
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
        });

        // Clique sur le bouton download
        saveButton.setOnClickListener(v -> {
            // si l'utilisateur n'a pas encore accepté l'autorisation de stockage externe
            if (ContextCompat.checkSelfPermission(DisplayImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // demander autorisation pour stockage externe
                ActivityCompat.requestPermissions(DisplayImage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DEMANDE_STORAGE_TO_DATA);
            } else {
                // The permission is already held, so the save starts at once without asking again.
                downloadImage();
            }
        });

        // Clique sur le bouton partager
        shareButton.setOnClickListener(v -> shareImage());
    }


    // Réponse à l'utilisateur qui donne l'autorisation de stockage externe
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Si la réponse de la permission est positive
        if (requestCode == DEMANDE_STORAGE_TO_DATA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Any other request code, an empty result array (dialog dismissed) or a refusal falls
            // to the toast below.
            downloadImage();
        } else {
            Toast.makeText(DisplayImage.this, getString(R.string.permissionutilisateurnonaccordée), Toast.LENGTH_LONG).show();
        }
    }

    // Téléchargement de l'image
    private void downloadImage() {
        try {
            String stockage = Environment.getExternalStorageDirectory().toString(); // chemin vers dossier de stockage
            // Vérifier si le dossier download existe
            File folder = new File(stockage + "/Download");   // dossier download
            File folderToShow = new File(stockage + "/AppyGeek/Images"); // dossier appygeek/images
            boolean found;  // variable indiquant si dossier existe
            String text = getString(R.string.enregistresous) + "/Download/";   // text à afficher dans un message

            // An existing Download folder is preferred. Otherwise AppyGeek/Images is used and
            // created if absent, and the message text is switched along with the folder so it
            // always names where the file went.
            if (!folder.exists()) { // si le dossier n'existe pas
                // Vérifier si le dossier AppyGeeK existe
                if (!folderToShow.exists()) // si ce dossier n'existe pas
                    found = folderToShow.mkdirs();  // créer le dossier
                else found = true;
                folder = folderToShow;  // utiliser le dossier AppyGeeK
                text = getString(R.string.enregistresous) + "/AppyGeek/Images/";   // Texte à afficher dans un message

            } else found = true;

            // Enregistrer la photo
            if (found) {    // Si le dossier existe
                // Trouver le nom de la photo
                int index = urlImage.lastIndexOf("/");
                // The name is taken from the last path segment of the link. With at least 5
                // characters after the last "/", the last 4 are dropped: ".../photo.jpg" gives
                // "AppyGeek_photo.png". Shorter segments are kept whole: ".../a.gf" gives
                // "AppyGeek_a.gf.png". With no "/", index is -1 and the whole link is used.
                String name; // nom à garder
                if (urlImage.length() > index + 5)
                    name = "AppyGeek_" + urlImage.substring(index + 1, urlImage.length() - 4) + ".png";
                else name = "AppyGeek_" + urlImage.substring(index + 1) + ".png";
                // A file with the same name in the folder is overwritten.
                File file = new File(folder, name); // créating an empty file

                FileOutputStream out = new FileOutputStream(file);  // Creation d'un streaming de sortie du fichier créé
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  //  Enregistrement de l'image dans le fichier
                out.flush();
                out.close();

                Toast.makeText(DisplayImage.this, text + name, Toast.LENGTH_LONG).show();
            } else {    // si le dossier n'existe pas
                Toast.makeText(DisplayImage.this, getString(R.string.impossiblecreerdossier), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure ends here, including a bitmap or link that is still null and a stream
            // that cannot be opened.
            Toast.makeText(DisplayImage.this, getString(R.string.impossibleconvertirimage), Toast.LENGTH_LONG).show();
        }
    }

    // Partager l'image
    private void shareImage() {
        try {
            // conversion du bitmap image à une url
            Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, "Image Description", null));

            // Creation de l'intent utilisé pour partager
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Each share inserts a new copy of the bitmap into the device media store, and the
            // returned content URI is what gets attached.
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);    // Code pour ajouter image
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            // A refused or failed media store insert (SecurityException, or null given to parse)
            // ends here, as a failed save does.
            Toast.makeText(DisplayImage.this, getString(R.string.impossibleconvertirimage), Toast.LENGTH_LONG).show();
        }
    }
}
