/*
 * Registers a user through the shared fixture, then runs the config fetch with the user stored at
 * registration. It expects a JustThrowable carrying 401 until the fixture confirms the email, and
 * afterwards expects the recipient's name, menu configuration, workflow customization and
 * registered DriverId value to be present.
 */
package com.vellaria.transflonowplus.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.support.AppFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4: register, refused the config (401) before confirmation, given it after. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationConfigTest {

    @Test
    public void configIsRefusedUntilTheEmailIsConfirmed() throws Throwable {
        String email = AppFixture.newEmail();
        AppFixture.register(email, "ACME", "DriverId", "2044", "Terminal", "Macon");
        // The same stored user object is used for both fetches, so the only difference between the
        // failing and succeeding attempts is the confirmation in between.
        UserHelper stored = ProviderHelper.getInstance(AppFixture.app()).restoreUser();
        try {
            AppFixture.run(new GetConfigOperation(AppFixture.app(), stored));
            fail("config before confirmation");
        } catch (JustThrowable e) {
            assertEquals(401, e.getErrorCode());
        }
        AppFixture.confirm(email);
        AppFixture.run(new GetConfigOperation(AppFixture.app(), stored));
        // The recipient is read through Chest rather than from stored, so these checks see what
        // the successful fetch saved.
        RecipientHelper acme = Chest.getUserHelper(AppFixture.app()).getRecipient("ACME");
        assertEquals("Acme Freight Lines", acme.getRecipientName());
        assertNotNull(acme.getMenuConfiguration());
        assertNotNull(acme.getLoadWorkflowCustomization());
        assertEquals("2044", acme.getRegistrationField("DriverId").getFieldValue());
    }
}
