/*
 * A minimal Kotlin class reference backed by a Java Class, for use without full Kotlin reflection.
 * Equality and hash follow the wrapped class, and listing members always throws.
 */
package unnamed;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KCallable;

public final class KClassImpl implements ClassBasedDeclarationContainer {
    public final Class<?> jClass;
    public final String moduleName;

    public KClassImpl(Class<?> jClass, String moduleName) {
        // Both arguments are required; a null throws before any field is set.
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        this.jClass = jClass;
        this.moduleName = moduleName;
    }

    @Override
    public Class<?> getJClass() {
        return this.jClass;
    }

    @Override
    public Collection<KCallable<?>> getMembers() {
        // Members cannot be listed without the reflection library, so every call throws.
        throw new KotlinReflectionNotSupportedError();
    }

    @Override
    public boolean equals(Object other) {
        // moduleName is ignored. Two instances wrapping the same Java class are equal even if
        // their modules differ, which keeps equals consistent with hashCode.
        return !(other instanceof KClassImpl) ? false : Intrinsics.areEqual(getJClass(), ((KClassImpl) other).getJClass());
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
