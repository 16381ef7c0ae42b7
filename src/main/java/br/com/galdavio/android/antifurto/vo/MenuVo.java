/*
 * Mutable item for the list screens. MenuListAdapter uses codigo as the row id, seleciona to show
 * the row's CheckBox and selecionado for its checked state. Unset fields keep Java defaults, so an
 * item built without setSeleciona shows no CheckBox.
 */
package br.com.galdavio.android.antifurto.vo;

/**
 * Item de menu das telas em lista: icone, nome, descricao e, quando seleciona, um CheckBox.
 */
public class MenuVo {
	private int codigo;
	private String nome;
	private String descricao;
	private int icone;
	private boolean seleciona;
	private boolean selecionado;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getIcone() {
		return icone;
	}

	public void setIcone(int icone) {
		this.icone = icone;
	}

	public boolean isSeleciona() {
		return seleciona;
	}

	public void setSeleciona(boolean seleciona) {
		this.seleciona = seleciona;
	}

	public boolean isSelecionado() {
		return selecionado;
	}

	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}
}
