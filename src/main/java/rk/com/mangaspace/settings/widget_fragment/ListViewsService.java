/*
 * Gives the widget list a WidgetViewsFactory built from the application context and the binding
 * intent, whose action selects latest releases or favorites.
 */
package rk.com.mangaspace.settings.widget_fragment;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListViewsService extends RemoteViewsService {

    public WidgetViewsFactory createFactory(Intent intent){
        return new WidgetViewsFactory(getApplicationContext(), intent);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return createFactory(intent);
    }

}
