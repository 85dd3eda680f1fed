// Stand-in for androidx.databinding:databinding-runtime (not served here): a mapper that asks each
// of its mappers in turn, the first answer winning. A mapper's dependencies are added with it, each
// mapper class once.
package androidx.databinding;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MergedDataBinderMapper extends DataBinderMapper {
    private static final String TAG = "MergedDataBinderMapper";

    private final Set<Class<? extends DataBinderMapper>> existingMappers = new HashSet<>();
    private final List<DataBinderMapper> mappers = new CopyOnWriteArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        Class<? extends DataBinderMapper> mapperClass = mapper.getClass();
        if (existingMappers.add(mapperClass)) {
            mappers.add(mapper);
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                addMapper(dependency);
            }
        }
    }

    /**
     * Adds the generated mapper with this class name. A missing class only leaves the mapper out
     * (a module that has no binding layouts has no mapper); any other failure is an error.
     */
    protected boolean addMapper(String mapperClassName) {
        // This loads the class at once and throws when it is not a mapper or cannot be created.
        // The library's addMapper(String) only records the name, loads it when a lookup misses,
        // skips a class that is not a mapper, and logs creation failures.
        try {
            Class<?> mapperClass = Class.forName(mapperClassName);
            if (!DataBinderMapper.class.isAssignableFrom(mapperClass)) {
                throw new IllegalStateException(mapperClassName + " is not a DataBinderMapper");
            }
            addMapper((DataBinderMapper) mapperClass.newInstance());
            return true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No data binder mapper " + mapperClassName);
            return false;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException("Cannot create data binder mapper " + mapperClassName, e);
        }
    }

    List<DataBinderMapper> getMappers() {
        return new ArrayList<>(mappers);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
            int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers) {
            int result = mapper.getLayoutId(tag);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers) {
            String result = mapper.convertBrIdToString(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
