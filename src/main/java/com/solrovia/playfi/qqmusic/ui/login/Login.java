package com.solrovia.playfi.qqmusic.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicLoginAuthActivity;

/**
 * The QQ Music sign-in screen: its button starts the sign-in of the linked QQ account in
 * QQMusicLoginAuthActivity, which opens My Music when it ends.
 */
public class Login extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qqmusic_login, container, false);
        view.findViewById(R.id.sign_in_button).setOnClickListener(new SignInClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.QQMusic_MyMusic);
    }

    void signIn() {
        startActivity(new Intent(requireContext(), QQMusicLoginAuthActivity.class));
    }
}
