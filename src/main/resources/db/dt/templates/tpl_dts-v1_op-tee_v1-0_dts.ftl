<#-- OP-TEE device tree. -->
<@tree compatible="st,${mxName}-optee"/>
