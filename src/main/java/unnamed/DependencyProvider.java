/*
 * Builds a new SessionComponent on every get call. Four of its parts come from suppliers queried
 * afresh each time, and the service is read directly from the module's stored instance, so each
 * component is wired from the current supplier results.
 */
package unnamed;

public final class DependencyProvider implements ResultSupplier {
   public final ResultSupplier<SessionConfig> configProvider;
   public final InstanceHolder module;
   public final ResultSupplier<AppState> appStateProvider;
   public final ResultSupplier<AnalyticsSink> analyticsProvider;
   public final ResultSupplier<SettingsStore> settingsProvider;

   public DependencyProvider(ResultSupplier configProvider, InstanceHolder module, ResultSupplier appStateProvider, ResultSupplier analyticsProvider, ResultSupplier settingsProvider) {
      this.configProvider = configProvider;
      this.module = module;
      this.appStateProvider = appStateProvider;
      this.analyticsProvider = analyticsProvider;
      this.settingsProvider = settingsProvider;
   }

   @Override
   public final Object get() {
      SessionConfig config = (SessionConfig)this.configProvider.get();
      // The service comes from the module's instance field rather than a supplier, and a value of
      // another type fails this cast.
      ModuleService service = (ModuleService)this.module.instance;
      AppState appState = (AppState)this.appStateProvider.get();
      AnalyticsSink analytics = (AnalyticsSink)this.analyticsProvider.get();
      SettingsStore settings = (SettingsStore)this.settingsProvider.get();
      return new SessionComponent(config, service, appState, analytics, settings);
   }
}
