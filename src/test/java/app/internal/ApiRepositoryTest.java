package app.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lanvefen.SeriesStream;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import retrofit2.Response;
import testsupport.AppTest;
import testsupport.Stubs;

public class ApiRepositoryTest extends AppTest {

    private static ApiService panel() {
        ApiRepository repository = ServiceLocator.getInstance().getRepository();
        return ((ApiRepository) repository.owner).createService(Stubs.HTTP);
    }

    @Test
    public void loginReturnsTheAccountsUserInfo() throws Exception {
        Response<JsonObject> response = panel().login("teste", "1234").execute();
        JsonObject info = response.body().getAsJsonObject("user_info");
        assertEquals(1, info.get("auth").getAsInt());
        assertEquals("Active", info.get("status").getAsString());
        assertEquals("1893456000", info.get("exp_date").getAsString());
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        JsonObject info = panel().login("teste", "errada").execute().body().getAsJsonObject("user_info");
        assertEquals(0, info.get("auth").getAsInt());
    }

    @Test
    public void backendCallsGoToTheConfiguredAddress() {
        Stubs.reset();
        AtomicReference<JsonObject> answer = new AtomicReference<>();
        ServiceLocator.get().repository().register(null, "com.talvotra.series.apiteste", "dev-core-1",
                body -> { answer.set(body); return Unit.INSTANCE; });
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get().get("new").getAsBoolean());
        assertTrue(Stubs.requests().stream().anyMatch(r -> r.contains("/api.php?action=register")
                && r.contains("device_id=dev-core-1")));
    }

    @Test
    public void fetchSeriesFiltersByCategoryExceptForTheAllTabs() {
        AtomicReference<List<SeriesStream>> some = new AtomicReference<>(), all = new AtomicReference<>();
        ApiRepository repository = ServiceLocator.get().repository();
        repository.fetchSeries(Stubs.HTTP, "teste", "1234", "20", list -> { some.set(list); return Unit.INSTANCE; });
        repository.fetchSeries(Stubs.HTTP, "teste", "1234", "0", list -> { all.set(list); return Unit.INSTANCE; });
        waitFor(() -> some.get() != null && all.get() != null);
        assertEquals(1, some.get().size());
        assertEquals(2001, some.get().get(0).getSeriesId());
        assertEquals(7, all.get().size());
    }
}
