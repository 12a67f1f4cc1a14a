/*
 * Gives a publication detail screen database reads and writes tied to one publication. The
 * companion factory builds the view model around a given MPublication. Each suspend method opens
 * the database singleton from the passed Context and calls a single DAO. The per-publication
 * methods key on publication.id, while loadAllCollections and loadAllSubjects return every
 * collection or subject regardless of the publication. Nothing is cached, so every call queries
 * the database again.
 */
package com.lanredor.android.widgets

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject

/**
 * The publication supplies the id for every per-publication query, and this class only sets it at
 * construction.
 */
class PublicationDetailViewModel(
    application: Application,
    private var publication: MPublication
) : AndroidViewModel(application) {
    companion object {
        /**
         * Hand the result to ViewModelProvider so the publication reaches the constructor, which a
         * default factory has no way to supply.
         */
        fun createFactory(application: Application, publication: MPublication): ViewModelProvider.Factory {
            return PublicationViewModelFactory(application, publication)
        }
        class PublicationViewModelFactory(
            private val application: Application,
            private val publication: MPublication
        ) : ViewModelProvider.Factory {
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                // isAssignableFrom accepts PublicationDetailViewModel itself or any supertype such
                // as ViewModel; any other requested class falls through to the exception.
                if (modelClass.isAssignableFrom(PublicationDetailViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return PublicationDetailViewModel(application, publication) as V
                }
                throw IllegalAccessException("Unknown ViewModel class")
            }
        }
    }


    suspend fun loadCollectionsForPublication(context: Context) : List<MCollection>
        = CantookDatabase.getInstance(context).publicationCollectionDao().getCollectionsForPublication(publication.id)

    suspend fun loadSubjectsForPublication(context: Context) : List<MSubject>
        = CantookDatabase.getInstance(context).publicationSubjectDao().getSubjectsForBook(publication.id)

    suspend fun loadAllCollections(context: Context) : List<MCollection>
        = CantookDatabase.getInstance(context).collectionDao().getAllSorted()

    suspend fun loadAllSubjects(context: Context) : List<MSubject>
        = CantookDatabase.getInstance(context).subjectDao().getAll()

    /**
     * Only forwards publication.id and the list, so what happens to associations left out of the
     * list is decided by the DAO.
     */
    suspend fun updateCollections(context: Context, publicationCollection: List<MPublicationCollection>) {
        CantookDatabase.getInstance(context).publicationCollectionDao().insertCollectionAssociations(publication.id, publicationCollection)
    }

    suspend fun updateSubjects(context: Context, labelAssociations: List<MPublicationSubject>) {
        CantookDatabase.getInstance(context).publicationSubjectDao().replaceForSubject(publication.id, labelAssociations)
    }

}
