/*
 * Checks that, for each field of each nested class of the two barcode scanner R classes, the app's
 * resources resolve that name and resource type to the same id the field holds.
 */
package com.vellaria.transflonowplus;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The barcode scanner's R classes hold fixed ids: the resource package must give them the same. */
    @Test
    public void barcodeScannerIdsMatchTheResourcePackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Class<?> r : new Class<?>[]{me.dm7.barcodescanner.core.R.class, me.dm7.barcodescanner.zbar.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getFields()) {
                    int id = context.getResources().getIdentifier(field.getName(), type.getSimpleName(), context.getPackageName());
                    // The message names the type and field that differ; getIdentifier gives 0 for
                    // a name it cannot find.
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                }
            }
        }
    }
}
