package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil instantiates by this name. The runtime library leaves
 * it out because the build normally generates it; the app's mapper brings the adapters' mapper in
 * through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gardenor.optimusprime.DataBinderMapperImpl());
    }
}
