/*
 * Adds a typed view model field and a helper that fetches view models through a ViewModelProvider
 * whose factory asks Koin for the instance.
 */
package com.cytaria.callshow.omnipotent.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.context.GlobalContext
import kotlin.reflect.KClass

/**
 * An activity with a view model that Koin creates; startObserve runs once the views exist.
 */
abstract class BaseVMActivity<VM : ViewModel> : BaseActivity() {
    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, because initView and initData run inside it and may read
        // mViewModel.
        mViewModel = initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }

    fun <T : ViewModel> obtainViewModel(clazz: KClass<T>): T =
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>): V = GlobalContext.get().get<T>(clazz) as V
        })[clazz.java]
}
