package app.lookup;

import me.teldedor.dict.AppData;
import me.teldedor.dict.ModelKeyword;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The model and app tables of both families, read from the shipped model_secret.txt and app_secret.txt.
 */
public class LookupTablesTest {

    private final DeviceModelTable models = DeviceModelTable.getInstance();
    private final ModelKeyword keywords = ModelKeyword.getInstance();

    private void maker(String expected, String model) {
        assertEquals(model, expected, models.manufacturerOf(model));
        assertEquals(model, expected, keywords.findModel(model));
    }

    @Test
    public void modelGivesItsManufacturer() {
        maker("Xiaomi", " MI 6 Build/OPR1.170623.027) ");
        maker("Samsung", "SM-G9550");
        maker("Oppo", "OPPO R11s Build/OPM1");
        // the maker's prefix is tried when the agent leaves it out, or writes it without a space
        maker("Huawei", "ALP-AL00 Build/HUAWEIALP-AL00");
        maker("Huawei", "HUAWEIP10");
        maker("Oppo", "R9s Build/MMB29M");
        // a trailing character is dropped, as in "vivo X20A" written "vivo X20Ab"
        maker("Vivo", "vivo X20Ab");
        maker(null, "Nexus 5 Build/MRA58N");
        maker(null, "Build/MRA58N");
        maker(null, null);
        maker(null, "  ");
    }

    @Test
    public void aliasGivesManufacturerName() {
        assertEquals("Xiaomi", models.normalizeAlias(" xiaomi "));
        assertEquals("Q360", models.normalizeAlias("360"));
        assertEquals("Apple", models.normalizeAlias("iPhone"));
        assertEquals("unknown brand", models.normalizeAlias("Unknown Brand"));
        assertEquals("Meizu", keywords.manufacturer("MEIZU"));
        assertEquals("Q360", keywords.manufacturer("360"));
        assertEquals("unknown brand", keywords.manufacturer("Unknown Brand"));
    }

    @Test
    public void appNameToIdAndBack() {
        AppSecretTable apps = AppSecretTable.getInstance();
        AppData appData = AppData.getInstance();
        assertEquals(2, apps.idOf("toutiao"));
        assertEquals(2, appData.index("toutiao"));
        assertEquals("com.tencent.mm", apps.nameOf(3));
        assertEquals("com.tencent.mm", appData.name(3));
        assertEquals(0, apps.idOf("no.such.app"));
        assertEquals(0, appData.index("no.such.app"));
        assertEquals("", apps.nameOf(999));
        assertEquals("", appData.name(999));
    }
}
