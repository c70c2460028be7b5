package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.databinding.GenericTextCardBinding;
import com.solrovia.playfi.databinding.LineInMusicTvAudioDialogLayoutBinding;
import com.solrovia.playfi.databinding.ProgressLayoutBinding;
import com.solrovia.playfi.databinding.RearChannelEditIntroHeaderBinding;
import com.solrovia.playfi.databinding.SurroundSetupInfoBinding;

/**
 * The app's data binding mapper (the class the data binding runtime loads): each bound layout and
 * the binding class written for it. A layout is added with one more add(...) line.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

	/** Makes the binding of an inflated layout. */
	private interface Binder {
		ViewDataBinding bind(View root);
	}

	private final SparseArray<Binder> binders = new SparseArray<>();

	public DataBinderMapperImpl() {
		add(R.layout.line_in_setup_progress_layout, ProgressLayoutBinding::bind);
		add(R.layout.line_in_music_tv_audio_dialog_layout, LineInMusicTvAudioDialogLayoutBinding::bind);
		add(R.layout.rearchannel_surround_setup_info_layout, SurroundSetupInfoBinding::bind);
		add(R.layout.generic_text_card_card_layout, GenericTextCardBinding::bind);
		add(R.layout.rearchannel_edit_intro_header_layout, RearChannelEditIntroHeaderBinding::bind);
	}

	private void add(int layoutId, Binder binder) {
		binders.put(layoutId, binder);
	}

	@Override
	public ViewDataBinding getDataBinder(View view, int layoutId) {
		Binder binder = binders.get(layoutId);
		return binder == null ? null : binder.bind(view);
	}
}
