/*
 * Checks the application wiring reached through ServiceLocator, and that prefetch fails without a
 * saved account and with one loads the stub catalogue into AppState.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.internal.ApiRepository;
import app.internal.AppState;
import app.internal.ServiceLocator;
import testsupport.AppTest;
import testsupport.Stubs;

public class UnitVAppTest extends AppTest {

    @Test
    public void startsBehindTheCheckWithTheWiringInPlace() {
        // The two accessors return objects that must link up: the repository's owner is the
        // network instance, and the config is the app's dnsManager.
        ApiRepository network = ServiceLocator.get().api();
        ApiRepository repository = ServiceLocator.getInstance().getRepository();
        assertSame(UnitVApp.instance, ServiceLocator.app());
        assertSame(network, repository.owner);
        assertSame(UnitVApp.instance.dnsManager, ServiceLocator.get().getConfig());
        // The backend setting (the stub) replaces the built-in address.
        assertEquals(Stubs.HTTP + "/", repository.primary);
    }

    @Test
    public void prefetchLoadsTheSavedAccountsCatalogue() {
        // No account is saved yet, so prefetch has nothing to load and returns false.
        assertFalse(ServiceLocator.get().repository().prefetch(context()));
        loginAs("teste", "1234");
        assertTrue(ServiceLocator.get().repository().prefetch(context()));
        assertTrue(AppState.isLoaded);
        // The stub has 11 live streams.
        assertEquals(11, AppState.liveStreams.size());
        SeriesStream first = AppState.seriesStreams.get(0);
        // A subcategory name joins parent and child with " › ".
        assertEquals("Ação › Clássicos", first.getCategoryName());
    }
}
