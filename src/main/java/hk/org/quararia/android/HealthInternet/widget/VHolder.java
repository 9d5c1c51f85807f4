/*
 * Base class for view holders that fill their annotated fields with views found in a container.
 * The constructor stores the container, then scans the concrete subclass's own declared fields.
 * Each field marked @AutoInject is assigned the view found by its id.
 */
package hk.org.quararia.android.HealthInternet.widget;

import android.util.Log;
import android.view.View;

import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.lang.reflect.Field;

public abstract class VHolder {
    private final static String TAG = VHolder.class.getName();
    private View container;

    public VHolder(View v){
        // Must be set before autoInject(), because its lookups go through the container.
        container = v;
        autoInject();
    }

    private void autoInject() {
        try {
            // getDeclaredFields covers only the runtime class, not fields declared in its
            // superclasses.
            Field[] fileds = this.getClass().getDeclaredFields();
            for(Field tmp : fileds){
                AutoInject annotation = tmp.getAnnotation(AutoInject.class);
                if(annotation != null){
                    tmp.setAccessible(true);
                    tmp.set(this, this.findViewById(annotation.value()));
                }
            }
        } catch (IllegalAccessException e) {
            // One access failure is logged and ends the loop, leaving any later fields unset.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    protected View findViewById(int id){
        return container.findViewById(id);
    }
}
