/*
 * Renders a list of MenuVo items with the row_list_menu layout and reuses recycled rows. The list
 * is kept by reference, so the count, items and ids follow the caller's list. Row ids come from
 * each item's codigo.
 */
package br.com.galdavio.android.antifurto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galdavio.android.antifurto.R;
import br.com.galdavio.android.antifurto.vo.MenuVo;

import java.util.List;

/**
 * Linhas do layout row_list_menu: icone, nome, descricao e o CheckBox (filho 2 da linha), visivel
 * so nos itens que selecionam.
 */
public class MenuListAdapter extends BaseAdapter {
	private Context context;
	private List<MenuVo> menus;

	public MenuListAdapter(Context context, List<MenuVo> menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return menus.get(position).getCodigo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linha = convertView;
		// Inflating with attachToRoot false applies the parent's layout parameters but leaves
		// adding the row to the ListView.
		if (linha == null) {
			linha = LayoutInflater.from(context).inflate(R.layout.row_list_menu, parent, false);
		}
		MenuVo menu = menus.get(position);
		((ImageView) linha.findViewById(R.id.row_list_menu_imagem)).setImageResource(menu.getIcone());
		((TextView) linha.findViewById(R.id.row_list_menu_nome)).setText(menu.getNome());
		((TextView) linha.findViewById(R.id.row_list_menu_descricao)).setText(menu.getDescricao());
		CheckBox selecionado = (CheckBox) linha.findViewById(R.id.row_list_menu_selecionado);
		// Visibility and checked state are both set on every call, because a recycled row keeps
		// whatever the previous item left there.
		selecionado.setVisibility(menu.isSeleciona() ? View.VISIBLE : View.GONE);
		selecionado.setChecked(menu.isSelecionado());
		return linha;
	}
}
