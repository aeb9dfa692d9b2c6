/*
 * Every callback has an empty body, so a subclass overrides only those it needs;
 * DataFilesPersistence calls exactly one of them per request, a success method or onFailure.
 */
package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import java.util.List;

/**
 * Receives the answers of an IDataPersistence; override the ones of interest.
 */
public abstract class PersistenceHandler {
    public void onSuccessLoadSource(SourceDB source) {}
    public void onSuccessLoadApplication(Application application) {}
    public void onSuccessLoadTours(List<Tour> tours) {}
    public void onSuccessLoadTour(Tour tour) {}
    public void onFailure(Throwable error) {}
}
