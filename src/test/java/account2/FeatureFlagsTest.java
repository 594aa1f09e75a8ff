package account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.junit.Test;

public class FeatureFlagsTest {

    private static FeaturesMessage allowedFeatures(String value) {
        FixMessageBuffer m = new FixMessageBuffer("AF");
        m.add(FixTags.ALLOWED_FEATURES.create(value));
        return new FeaturesMessage(m.encodeValue());
    }

    @Test
    public void theAllowedFeaturesMessageSetsTheSessionsFeatures() {
        long bits = FeatureFlags.READ_ONLY_ACCESS.getBit() | FeatureFlags.ALLOW_NEWS.getBit() | FeatureFlags.ALLOW_FA.getBit();
        AllowedFeaturesUpdater.applyFeaturesMessage(allowedFeatures(Long.toString(bits)));

        FeatureFlags flags = Control.getInstance().getReadOnlyState();
        assertTrue(flags.isFeaturesLoaded());
        assertTrue(flags.isReadOnlyAccess());
        assertTrue(flags.isEnabled());
        assertTrue(flags.isAllowNews());
        assertTrue(flags.isAllowFa());
        assertFalse(flags.isAllowHalted());
        assertFalse(flags.isAllowRealtimeCharts());
    }

    @Test
    public void featureBitsLoadAsOneNumberAndResetKeepsHotBackup() {
        FeatureFlags flags = new FeatureFlags();
        flags.loadFeatures("5");
        assertTrue(flags.isHotBackup());
        assertTrue(flags.isAllowHalted());
        assertFalse(flags.isReadOnlyAccess());

        // a bit above 2^31 is one of the 64
        flags.enableFeature(FeatureFlags.ALLOW_TRADING_SETTINGS);
        assertTrue(flags.isTradingSettingsAllowed());
        assertFalse(flags.isAllowCloud());

        flags.resetFeatures();
        assertFalse(flags.isFeaturesLoaded());
        assertTrue(flags.isHotBackup());
        assertFalse(flags.isAllowHalted());

        flags.loadFeatures("not a number");
        assertTrue(flags.isFeaturesLoaded());
        assertFalse(flags.isHotBackup());
    }

    @Test
    public void accountTypesNeedEveryBitOfTheirFlag() {
        AccountTypes types = new AccountTypes();
        types.parseTypes("10");
        assertTrue(types.isDemo());
        assertTrue(types.isMultipleAccount());
        assertFalse(types.isProdLike());
        assertEquals("UserAccountTypes:Demo,Multiple-account", types.toString());
        types.parseTypes("1,2");
        assertFalse(types.isDemo());
    }
}
