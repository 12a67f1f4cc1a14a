package util.function;

import androidx.annotation.Nullable;

/**
 * Combines two objects into another.
 *
 * @param <TInput> Type of the first object and of the combination
 * @param <TResult> Type of the second object
 */
public interface Combiner<TInput, TResult> {
    /**
     * Combines the two given objects.
     *
     * @param constraints The first object
     * @param results The second object
     * @return Combination of the two
     */
    @Nullable
    TInput combine(TInput constraints, TResult results);
}
