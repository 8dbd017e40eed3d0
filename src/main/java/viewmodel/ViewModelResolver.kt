/*
 * Returns the ViewModel stored under a key in a ViewModelStore, or creates one with the factory
 * and stores it. All of this happens under a single lock, so concurrent callers with the same key
 * do not both create an instance.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass
import app.viewmodel.ClassNames
import app.viewmodel.SyncLock
import app.viewmodel.ViewModelCreator

class ViewModelResolver(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val defaultExtras: CreationExtras,
) {

    private val lock = SyncLock()

    fun resolve(
        modelClass: KClass<*>,
        key: String = ClassNames.defaultKey(modelClass),
    ): ViewModel = synchronized(lock) {

        val stored = store.get(key)

        // A null entry or an entry of another type fails this check, and a new instance then
        // replaces it under the same key.
        if (modelClass.isInstance(stored)) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                // An existing instance is handed back to the factory through onRequery before it
                // is returned.
                factory.onRequery(stored!!)
            }
            stored as ViewModel
        } else {
            // The default extras are copied and the key is added, so the factory can see which key
            // it is creating for.
            val extras = MutableCreationExtras(defaultExtras).apply {
                set(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY, key)
            }
            val created = ViewModelCreator.create(factory, modelClass, extras)
            store.put(key, created)
            created
        }
    }
}
