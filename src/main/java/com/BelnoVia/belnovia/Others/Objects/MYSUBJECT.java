package com.BelnoVia.belnovia.Others.Objects;

/**
 * Subject tile with its keywords and its place and span in the grid.
 */
public class MYSUBJECT {

    public final String sujet;
    public final String motsCles;
    public String dernierVu;
    public final int colonnes; //Nombre de colonnes auquel le sujet s'étend
    public final int lignes; //Nombre de lignes auquel le sujet s'étend
    public final int colonneDebut; //Position à partir de quelle colonne à la position 0 le sujet s'affiche
    public final int ligneDebut; //Position à partir de quelle ligne à la position 0 le sujet s'affiche
    public int nombreNouveaux;

    /**
     * Parameter order differs from field order: start column and start row come before the column
     * and row spans.
     */
    public MYSUBJECT(String sujet, String motsCles, int colonneDebut, int ligneDebut,
                     int colonnes, int lignes, String dernierVu, int nombreNouveaux) {
        super();
        this.sujet = sujet;
        this.motsCles = motsCles;
        this.dernierVu = dernierVu;
        this.colonnes = colonnes;
        this.lignes = lignes;
        this.colonneDebut = colonneDebut;
        this.ligneDebut = ligneDebut;
        this.nombreNouveaux = nombreNouveaux;
    }
}
