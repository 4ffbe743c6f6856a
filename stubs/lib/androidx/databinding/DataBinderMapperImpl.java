// Stand-in for the root mapper the data-binding compiler generates; DataBindingUtil creates it.
// It merges the app's own mapper (com.obrorix.healthmonitor.DataBinderMapperImpl) and, through its
// collectDependencies, the mappers that one names.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obrorix.healthmonitor.DataBinderMapperImpl());
    }
}
