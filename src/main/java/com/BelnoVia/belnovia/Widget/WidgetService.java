/*
 * Supplies the widget list's adapter: each request gets a new WidgetListProvider bound to the
 * application context.
 */
package com.BelnoVia.belnovia.Widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new WidgetListProvider(getApplicationContext()));
    }
}
