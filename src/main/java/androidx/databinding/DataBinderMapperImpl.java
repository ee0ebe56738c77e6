package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name: the app's mapper, which brings in the library's
 * through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private: DataBindingUtil, in this package, creates it.
     */
    DataBinderMapperImpl() {
        addMapper(new com.lanbetia.webexplorer.DataBinderMapperImpl());
    }
}
