/*
 * Callback interface whose only method hands a link string to the implementer.
 */
package com.BelnoVia.belnovia.Others.Listeners;

public interface OnWebViewClicked {

    void onClick(String link);
}
