/*
 * Like tab whose only click target, tv_prev_like, opens PrevLikeMeActivity through the host
 * MainActivity.
 */
package co.jp.bratedex.activity.main.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.like.PrevLikeMeActivity;

public class LikeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity cast in onCreateView; used to start the next screen.
     */
    MainActivity m_mainAct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_like, container, false);
        m_mainAct = (MainActivity)getActivity();

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.tv_prev_like).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the tv_prev_like view is registered with this listener, so other ids never arrive
        // here.
        if(v.getId() == R.id.tv_prev_like){
            Intent intent = new Intent(m_mainAct, PrevLikeMeActivity.class);
            m_mainAct.startActivity(intent);
        }
    }
}
