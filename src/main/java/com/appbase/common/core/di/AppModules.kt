/*
 * Builds the one Koin module the app loads: a shared RemoteDataSource, which get() injects into
 * the MainViewModel and FeedbackViewModel factories.
 */
package com.appbase.common.core.di

import com.cytaria.callshow.omnipotent.repository.datasource.RemoteDataSource
import com.cytaria.callshow.omnipotent.vm.FeedbackViewModel
import com.cytaria.callshow.omnipotent.vm.MainViewModel
import org.koin.core.module.Module
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object AppModules {
    fun get(): List<Module> = listOf(module {
        single { RemoteDataSource() }
        viewModel { MainViewModel(get()) }
        viewModel { FeedbackViewModel(get()) }
    })
}
