package unnamed;

import java.util.ArrayList;
import java.util.function.UnaryOperator;

public final class ConfigUpdater implements UnaryOperator<AudioConfig> {
    public final boolean flag;
    public final ArrayList items;

    public ConfigUpdater(ArrayList items, boolean flag) {
        this.flag = flag;
        this.items = items;
    }

    @Override // java.util.function.Function
    public final AudioConfig apply(AudioConfig audioConfig) {
        return new AudioConfig(
                audioConfig.enabled,
                audioConfig.eqSettings,
                audioConfig.altEqSettings,
                audioConfig.eqLinked,
                audioConfig.volume,
                audioConfig.volumeBoost, flag, items, audioConfig.limiterEnabled, audioConfig.limiter);
    }
}
