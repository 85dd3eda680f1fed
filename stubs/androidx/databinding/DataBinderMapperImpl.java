// Stand-in for the root mapper that the data-binding compiler generates into each app (package
// androidx.databinding): it merges the app module's generated mapper, found by its class name as
// the real runtime finds a module's mapper, with that mapper's dependencies.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    /** The app module's generated mapper (first commit: com.minovex.ViewDataBinderMapper). */
    static final String APP_MAPPER = "com.minovex.ViewDataBinderMapper";

    DataBinderMapperImpl() {
        addMapper(APP_MAPPER);
    }
}
