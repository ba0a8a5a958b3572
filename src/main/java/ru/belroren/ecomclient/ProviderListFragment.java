package ru.belroren.ecomclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Provider;
import ru.belroren.ecomclientdata.UpdateTable;

/**
 * Lists stores from the Provider content URI and marks the one whose login is current. A tap
 * either opens it or switches the app's credentials to it.
 */
public class ProviderListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ProviderListFragment";
    private static final int LIST_LOADER = 1; // Этот кастомный лоадер отвечает за чтение данных у провайдера
    private SimpleCursorAdapter mAdapter; // Адаптер, он связывает курсор, поставщика контента и исходный макет

    protected ProgressDialog progressDialog;

    private HTTPNotifyReceiver mReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.provider_view,
                container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once and reused for every switch. HTTPNotifyReceiver dismisses it when the
        // result arrives.
        progressDialog = new ProgressDialog(getActivity(),
                0);

        // Строка from в нашем коде, содержит массив с именами полей из таблицы, которые мы хотим увидеть на экране
        String[] uiBindFrom = {"name",
                "description"};
        // Строка to, представляет собой массив ID представлений, для разборки данных. Эти ID из нашего XML слоя, файла provider_row.xml
        mAdapter = new CustomCursorAdapter(getActivity().getApplicationContext(),
                R.layout.provider_row, null, uiBindFrom,
                new int[] {
                        R.id.textViewName, R.id.textViewDescription},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // The adapter starts with a null cursor. The loader supplies one in onLoadFinished.
        setListAdapter(mAdapter); // Назначаем адаптер
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart(); // Обязательно вызываем через вызов через суперкласс иначе свалится эксепшен

        // initLoader reuses an existing loader with this id, so calling it on every onStart
        // redelivers the last cursor instead of querying again.
        getLoaderManager().initLoader(LIST_LOADER, null, this); // Используя LoaderManager читающий данные ассинхронно, говорим что мы собираемся использовать лоадер
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) { //В данном небольшом приложение таким образом обрабатывать нет смысла,
            //но в реальных приложениях это пригодится
            case LIST_LOADER:

                // Массив string projection содержит поля которые мы будем считывать из БД
                String[] projection = new String[] {
                        "*"
                };

                // "*" reads every column, including login, password and image, which the click
                // handler and bindView read by name.
                loader = new CursorLoader(getActivity(), // Возвращаем новый курсор-лоадер
                        Provider.CONTENT_URI, //Контент провайдер
                        projection, // Массив с полями БД
                        null, // Без фильтров
                        null, // Без аргументов
                        null); // Без сортировки
                break;
            default:
                break;
        }
        return loader;
    }

    // После загрузки данных этот метод срабатывает автоматически
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
//Интерфейс LoaderCallBack дает нам комфортный способ считывать данные, например, данные из курсора
        switch (loader.getId()) {
            case LIST_LOADER:
                // Обновить данные
                mAdapter.swapCursor(cursor); // У адаптера устанавливаем текущий курсор как полученные данные
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { // Устанавливаем нулевой курсор
        switch (loader.getId()) {
            case LIST_LOADER:
// пустые данные
                mAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch ( item.getItemId() ) {
            case R.id.action_addprovider:
                // The current credentials are saved so onActivityResult can restore them if the
                // login fails or is cancelled.
                EcommApplication.mOldLogin = EcommApplication.LOGIN;
                EcommApplication.mOldPassword = EcommApplication.PASSWORD;
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.provider, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // RESULT_OK requires data with a "result" extra. "ok" loads settings, "2" reports
                // a wrong login or password, and any other value reports register-later. Both
                // failure paths restore the saved credentials.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();

                    if (bundle.getString("result").equals("ok")) {
                        // закончить активити и загрузить настройки
                        loadSettings();
                    } else {
                        if (bundle.getString("result").equals("2")) {
                            Intent intent = new Intent(getActivity(), InformationActivity.class);
                            intent.putExtra("message", R.string.login_password_wrong);
                            EcommApplication.LOGIN = EcommApplication.mOldLogin;
                            EcommApplication.PASSWORD = EcommApplication.mOldPassword;
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), InformationActivity.class);
                            intent.putExtra("message", R.string.register_later);
                            EcommApplication.LOGIN = EcommApplication.mOldLogin;
                            EcommApplication.PASSWORD = EcommApplication.mOldPassword;
                            startActivity(intent);
                        }
                    }
                }
                // Cancelling restores the saved credentials without showing any message.
                if (resultCode == Activity.RESULT_CANCELED) {
                    EcommApplication.LOGIN = EcommApplication.mOldLogin;
                    EcommApplication.PASSWORD = EcommApplication.mOldPassword;
                }
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) { // хотим отслеживать тап/нажатие на одном из эл-ов списка.
        // вытащим часть данных из сурсора (это наши данные), который находится в курсор-адаптере
        final Cursor c = ((SimpleCursorAdapter) l.getAdapter()).getCursor();
        // Positions map one-to-one to cursor rows, so this puts the cursor on the tapped store.
        c.moveToPosition(position);

        // Tapping the active store opens MainActivity directly. Any other store switches LOGIN and
        // PASSWORD, and askForSelf's outcome arrives through HTTPNotifyReceiver.
        if (!c.getString(c.getColumnIndex("login")).equals(EcommApplication.LOGIN)) { // логин НЕ совпадает

            progressDialog
                    .setMessage("Подождите, пожалуйста...");
            progressDialog
                    .setTitle("Переключаем на магазин " + c.getString(c.getColumnIndex("name")));
            progressDialog.show();

            // These must be saved before LOGIN and PASSWORD are overwritten below.
            EcommApplication.mOldLogin = EcommApplication.LOGIN;
            EcommApplication.mOldPassword = EcommApplication.PASSWORD;

            EcommApplication.LOGIN = c.getString(c.getColumnIndex("login"));
            EcommApplication.PASSWORD = c.getString(c.getColumnIndex("password"));

            EcommApplication.getInstance().askForSelf();

        } else {

            Intent i = new Intent(getActivity(), MainActivity.class);
            //Вызываем активити
            startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * Finishes the host activity after starting MainActivity, so Back from MainActivity does not
     * return to the store list.
     */
    private void loadSettings() {
        EcommApplication.setCatalogsNewFlag(true);
        // The new store's catalogue is loaded whole: every table counts as never downloaded.
        ContentValues values = new ContentValues();
        values.put("updated_time", 0);
        getActivity().getContentResolver().update(UpdateTable.CONTENT_URI, values, null, null);
        Intent i = new Intent(getActivity(), MainActivity.class);
        //Вызываем активити
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Handles the REGISTRATION_STATUS broadcast sent after a store switch. On "ok", rows in the
     * goods table are deleted before MainActivity starts. Otherwise the old account is restored
     * and a wrong-login message is shown.
     */
    public class HTTPNotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Проверьте статус
            Bundle bundle = intent.getExtras();

            // Dismissed before branching, so the progress dialog closes on both outcomes.
            progressDialog.dismiss();
            if (bundle.getString("result").equals("ok")) {
                // если успешно, то побежали считывать настройки в личном кабинете
                context.getContentResolver().delete(Goods.CONTENT_URI, null, null);
                loadSettings();

            } else {
                Intent intentIni = new Intent(getActivity(), InformationActivity.class);
                intentIni.putExtra("message", R.string.login_password_wrong);
                EcommApplication.LOGIN = EcommApplication.mOldLogin;
                EcommApplication.PASSWORD = EcommApplication.mOldPassword;
                startActivity(intentIni);
            }
        }
    }

    @Override
    public void onPause() {
        // Registered in onResume and unregistered here, so status broadcasts are handled only
        // while the fragment is resumed. A result arriving while paused is not delivered to it.
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter mIntentFilter = new IntentFilter("ru.belroren.ecomzakaz.REGISTRATION_STATUS");
        mReceiver = new HTTPNotifyReceiver();
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and limits delivery to broadcasts
        // from this app. Older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, mIntentFilter);
        }
    }

    /**
     * Adds two images per row on top of the name and description bound by SimpleCursorAdapter.
     */
    class CustomCursorAdapter extends SimpleCursorAdapter {

        private int[] mTo;
        private String[] mFrom;

        public CustomCursorAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);

            this.mTo = to;
            this.mFrom = from;


        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            ImageView imageStatus = (ImageView) view.findViewById(R.id.imageview_order_status);

            // Compared on every bind, so the active mark follows LOGIN only when rows are rebound.
            boolean active = cursor.getString(cursor.getColumnIndex(
                    "login")).equals(EcommApplication.LOGIN);

            if (active) {
                imageStatus.setVisibility(View.VISIBLE);
            } else {
                imageStatus.setVisibility(View.INVISIBLE);
            }
            // логотип магазина берется из drawable по имени из колонки image
            ImageView imageViewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);
            // getIdentifier returns 0 when no drawable has the name from the image column.
            // setImageResource(0) then leaves the logo empty.
            int resID = getResources().getIdentifier(
                    cursor.getString(cursor.getColumnIndex(
                            "image")), "drawable",
                    getActivity().getPackageName());
            imageViewLogo.setImageResource(resID);
        }

    }




}
