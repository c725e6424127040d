package com.obtatec.xeq.presets;

import java.util.List;

import unnamed.TypeToken;

// Anonymous TypeToken subclass that keeps the List<String> type argument at runtime.
class PresetRepository$1 extends TypeToken<List<String>> {
    final PresetRepository repository;

    /**
     * Keeps the creating repository. The type argument comes from the subclass declaration.
     */
    public PresetRepository$1(PresetRepository repository) {
        super();
        this.repository = repository;
    }
}
