// Stand-in for the root mapper the data-binding compiler generates; DataBindingUtil creates it.
// It merges the app's own mapper (com.obrorix.healthmonitor.DataBinderMapperImpl, with the mappers
// its collectDependencies names), named by package so MergedDataBinderMapper loads it on first use.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.obrorix.healthmonitor");
    }
}
