package unnamed;

public final class KClassImpl implements ClassContainer {
    public final Class<?> jClass;
    public final String moduleName;

    public KClassImpl(Class<?> jClass, String moduleName) {
        Preconditions.checkNotNullParameter(jClass, "jClass");
        Preconditions.checkNotNullParameter(moduleName, "moduleName");
        this.jClass = jClass;
        this.moduleName = moduleName;
    }

    @Override
    public Class<?> getJClass() {
        return this.jClass;
    }

    /**
     * Equality and hash use only jClass. moduleName is ignored, so instances for one class with
     * different module names are equal.
     */
    @Override
    public boolean equals(Object other) {
        return !(other instanceof KClassImpl) ? false : Preconditions.areEqual(getJClass(), ((KClassImpl) other).getJClass());
    }

    @Override
    public int hashCode() {
        return getJClass().hashCode();
    }

    @Override
    public String toString() {
        return getJClass().toString() + " (Kotlin reflection is not available)";
    }
}
