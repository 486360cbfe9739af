package androidx.databinding;

/**
 * Written as the data binding compiler generates it: the mapper DataBindingUtil loads, holding the
 * app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's own generated mapper is added here, so the app's layouts resolve to their
        // bindings.
        addMapper(new com.galroro.DataBinderMapperImpl());
    }
}
