package com.aldenor.orpheodroidcontroller.persistence;

/**
 * Access to the tour data. Every method answers its handler on the caller's thread before it
 * returns.
 */
public interface IDataPersistence {
    String getApplicationId();

    void getApplicationById(String id, PersistenceHandler handler);

    /** Answers onSuccessLoadSource when the source has been downloaded, else onFailure. */
    void getSourceByUri(String uri, PersistenceHandler handler);

    /** The tours of a language (null: all of them), through onSuccessLoadTours. */
    void getTours(String lang, PersistenceHandler handler);

    void getTourById(String tourId, PersistenceHandler handler);
}
